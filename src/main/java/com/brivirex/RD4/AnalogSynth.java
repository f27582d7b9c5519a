/*
 * Builds one track's analog synth screen and keeps its knobs, pitch wheel, oscillator page,
 * keyboard, step lights and piano roll in step with RDEngine. User edits arrive through
 * onPositionChanged, onValueChanged and onClick and are written to numbered engine controls. The
 * engine pushes values back through setControl, and onEngineChanged polls step position, pattern
 * and sounding notes. The three oscillators share one set of widgets: selectedOsc decides which
 * control-id family they read and write, and selectOsc reloads them. engine stays null until
 * setEngine, which must run before any handler that uses it.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.brivirex.controls.KeysListener;
import com.brivirex.controls.KeysMultitouch;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PianoRoll;
import com.brivirex.controls.PianoRollKeys;
import com.brivirex.controls.PitchBender;
import com.brivirex.controls.PositionListener;
import com.brivirex.controls.SegmentChangeListener;
import com.brivirex.controls.SegmentDisplay;
import com.brivirex.controls.Updatable;
import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.TouchDispatcher;

public class AnalogSynth extends InstrumentViewBase implements View.OnClickListener,
		KeysListener, Updatable, SegmentChangeListener, PositionListener {

	/**
	 * Set only by setEditMode; while true and the piano roll is not recording, selectPattern lets
	 * the shown pattern follow the engine's viewed pattern.
	 */
	private boolean editMode;

	private boolean recordMode;

	/**
	 * Null until setEngine; every method except update dereferences it without a check.
	 */
	RDEngine engine;

	/**
	 * The constructor fills only slots 0 to 15; onEngineChanged indexes it by currentStep / 2, so
	 * steps 0 to 31 light buttons 0 to 15.
	 */
	private ImageButton[] stepButtons = new ImageButton[32];
	private Button[] oscSelectButtons = new Button[3];
	private ImageButton[] oscWaveButtons = new ImageButton[6];

	/**
	 * Pattern shown in the piano roll, inside currentBank; refreshNotesIfSelected and update act
	 * only on this pattern.
	 */
	int currentPattern = 0;
	private int currentBank = 0;

	private int currentStep = 0;

	/**
	 * Per-step note buffer for the shown pattern, filled by engine.getSynthPattern or
	 * pianoRoll.getNotes; -1 marks an empty step in setRecordMode, and a value above 0 lights a
	 * step in onEngineChanged.
	 */
	private byte[] notes = new byte[32];
	private byte[] noteLengths = new byte[32];

	private Button[] tabButtons = new Button[4];
	/**
	 * Oscillator (0 to 2) whose tuning, waveform, volume, range and on/off widgets are currently
	 * shown and edited.
	 */
	private int selectedOsc = 0;
	/**
	 * Last engine note mirrored onto the keyboard, or -1 when none is shown; compared each poll so
	 * the keyboard is only redrawn on change.
	 */
	private byte heldNote = -1;
	/**
	 * One-slot buffer that engine.getCurrentNotes fills; only its first note is mirrored onto the
	 * keyboard.
	 */
	private byte[] noteBuffer = new byte[1];
	/**
	 * Track number passed to every engine call; selectPattern and refreshNotesIfSelected have
	 * parameters named index that hide it.
	 */
	int index;

	private TabAnalogSynth tab;

	private ViewFlipper pageFlipper;
	
	private LinearLayout pitchPage;

	private LinearLayout oscPage;

	private LinearLayout filterPage;

	private LinearLayout envPage;

	private Knob knobGlide;

	private PitchBender pitchBender;

	private Knob knobWarmth;

	private Knob knobCutOff;

	private Knob knobEnvMod;

	private Knob knobResonance;

	private Knob filterAttack;

	private Knob filterDecay;

	private Knob filterSustain;

	private Knob knobTuning;

	private SegmentDisplay tuningRangeDisplay;

	private ImageButton tuningRangeInc;

	private ImageButton tuningRangeDec;

	private Knob knobVolume;

	private Button oscillatorOn;

	private Knob envAttack;

	private Knob envDecay;

	private Knob envSustain;

	private Knob envRelease;

	private Knob knobVelocity;

	private KeysMultitouch keys;

	private ImageButton up;

	private ImageButton down;

	PianoRoll pianoRoll;

	private PianoRollKeys pianoRollKeys;

	/**
	 * Creates the analog synth view for the given track.
	 * 
	 * @param activity
	 *            the activity
	 * @param track
	 *            the track
	 */
	public AnalogSynth(Activity activity, int track) {
		super(activity);
		index = track;
		// Inflating into this view must come first, because every findViewById below searches its
		// children.
		activity.getLayoutInflater().inflate(R.layout.analog_synth, this);

		tab = new TabAnalogSynth(activity, this, track);

		noteBuffer[0] = -1;

		tabButtons[0] = (Button) this.findViewById(R.id.Pitch);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (Button) this.findViewById(R.id.Osc);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (Button) this.findViewById(R.id.Filter);
		tabButtons[2].setOnClickListener(this);
		tabButtons[3] = (Button) this.findViewById(R.id.Envelope);
		tabButtons[3].setOnClickListener(this);
		this.pageFlipper = (ViewFlipper) this.findViewById(R.id.Pages);

		// The four pages are added to the flipper in the same order as tabButtons, so child
		// position i matches tab button i in selectTab.
		pitchPage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.analog_synth_pitch,null);
		oscPage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.analog_synth_osc,null);
		filterPage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.analog_synth_filter,null);
		envPage = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.analog_synth_env,null);

		pageFlipper.addView(pitchPage);
		pageFlipper.addView(oscPage);
		pageFlipper.addView(filterPage);
		pageFlipper.addView(envPage);
		
		knobGlide = (Knob) pitchPage.findViewById(R.id.KnobGlide);
		knobGlide.setKnobImage(R.drawable.knob_analog);
		knobGlide.changeListener = this;
		knobGlide.setParentFrame(this);

		pitchBender = (PitchBender) pitchPage.findViewById(R.id.PitchBend);
		pitchBender.setImages(new int[] { R.drawable.pitch_wheel_anim0, R.drawable.pitch_wheel_anim1,
						R.drawable.pitch_wheel_anim2, R.drawable.pitch_wheel_anim3,
						R.drawable.pitch_wheel_anim4, R.drawable.pitch_wheel_anim5, R.drawable.pitch_wheel_anim6,
						R.drawable.pitch_wheel_anim7 }, R.drawable.pitch_wheel_center,
				R.drawable.pitch_wheel_alpha);
		pitchBender.setOrientationVertical(false);
		// Centre position 0.5 maps to an engine bend of 0 through 2v - 1 in onPositionChanged.
		pitchBender.setPosition(0.5f, false);
		pitchBender.listener = this;

		knobWarmth = (Knob) pitchPage.findViewById(R.id.KnobWarmth);
		knobWarmth.setKnobImage(R.drawable.knob_analog);
		knobWarmth.changeListener = this;
		knobWarmth.setParentFrame(this);
		
		knobCutOff = (Knob) filterPage.findViewById(R.id.KnobCutOff);
		knobCutOff.setKnobImage(R.drawable.knob_analog);
		knobCutOff.changeListener = this;
		knobCutOff.setParentFrame(this);	

		knobEnvMod = (Knob) filterPage.findViewById(R.id.KnobEnvMod);
		knobEnvMod.setKnobImage(R.drawable.knob_analog);
		knobEnvMod.changeListener = this;
		knobEnvMod.setParentFrame(this);		
		
		knobResonance = (Knob) filterPage.findViewById(R.id.KnobResonance);
		knobResonance.setKnobImage(R.drawable.knob_analog);
		knobResonance.changeListener = this;
		knobResonance.setParentFrame(this);
		
		filterAttack= (Knob) filterPage.findViewById(R.id.KnobAttack);
		filterAttack.setKnobImage(R.drawable.knob_analog);
		filterAttack.changeListener = this;
		filterAttack.setParentFrame(this);
		
		filterDecay = (Knob) filterPage.findViewById(R.id.KnobDecay);
		filterDecay.setKnobImage(R.drawable.knob_analog);
		filterDecay.changeListener = this;
		filterDecay.setParentFrame(this);

		filterSustain= (Knob) filterPage.findViewById(R.id.KnobSustain);
		filterSustain.setKnobImage(R.drawable.knob_analog);
		filterSustain.changeListener = this;
		filterSustain.setParentFrame(this);
		
		oscSelectButtons[0] = (Button) oscPage.findViewById(R.id.SelectOsc1);
		oscSelectButtons[0].setOnClickListener(this);
		oscSelectButtons[1] = (Button) oscPage.findViewById(R.id.SelectOsc2);
		oscSelectButtons[1].setOnClickListener(this);
		oscSelectButtons[2] = (Button) oscPage.findViewById(R.id.SelectOsc3);
		oscSelectButtons[2].setOnClickListener(this);
		
		knobTuning = (Knob) oscPage.findViewById(R.id.KnobTuning);
		knobTuning.setKnobImage(R.drawable.knob_analog);
		knobTuning.changeListener = this;
		knobTuning.setParentFrame(this);
		
		tuningRangeDisplay= (SegmentDisplay) oscPage.findViewById(R.id.TuningRangeDisplay);
		tuningRangeDisplay.setImage(R.drawable.display_7segment, 24);
		tuningRangeDisplay.setChangeListener(this);

		
		tuningRangeInc = (ImageButton) oscPage.findViewById(R.id.TuningRangeInc);
		tuningRangeInc.setOnClickListener(this);
		
		tuningRangeDec = (ImageButton) oscPage.findViewById(R.id.TuningRangeDec);
		tuningRangeDec.setOnClickListener(this);

		oscWaveButtons[0] = (ImageButton) oscPage.findViewById(R.id.OscSaw);
		oscWaveButtons[1] = (ImageButton) oscPage.findViewById(R.id.OscSawTriangle);
		oscWaveButtons[2] = (ImageButton) oscPage.findViewById(R.id.OscTriangle);
		oscWaveButtons[3] = (ImageButton) oscPage.findViewById(R.id.OscSquare);
		oscWaveButtons[4] = (ImageButton) oscPage.findViewById(R.id.OscPulseWide);
		oscWaveButtons[5] = (ImageButton) oscPage.findViewById(R.id.OscPulseNarrow);

		for (int i = 0; i < 6; i++) {
			oscWaveButtons[i].setOnClickListener(this);
		}
		
		knobVolume = (Knob) oscPage.findViewById(R.id.KnobVolume);
		knobVolume.setKnobImage(R.drawable.knob_analog);
		knobVolume.changeListener = this;
		knobVolume.setParentFrame(this);

		oscillatorOn= (Button) oscPage.findViewById(R.id.OscillatorOn);
		oscillatorOn.setOnClickListener(this);
		
		envAttack = (Knob) envPage.findViewById(R.id.KnobAttack);
		envAttack.setKnobImage(R.drawable.knob_analog);
		envAttack.changeListener = this;
		envAttack.setParentFrame(this);
	
		envDecay = (Knob) envPage.findViewById(R.id.KnobDecay);
		envDecay.setKnobImage(R.drawable.knob_analog);
		envDecay.changeListener = this;
		envDecay.setParentFrame(this);

		envSustain = (Knob) envPage.findViewById(R.id.KnobSustain);
		envSustain.setKnobImage(R.drawable.knob_analog);
		envSustain.changeListener = this;
		envSustain.setParentFrame(this);

		envRelease = (Knob) envPage.findViewById(R.id.KnobRelease);
		envRelease.setKnobImage(R.drawable.knob_analog);
		envRelease.changeListener = this;
		envRelease.setParentFrame(this);

		knobVelocity = (Knob) envPage.findViewById(R.id.KnobVelocity);
		knobVelocity.setKnobImage(R.drawable.knob_analog);
		knobVelocity.changeListener = this;
		knobVelocity.setParentFrame(this);

		keys = (KeysMultitouch) this.findViewById(R.id.Keys);
		keys.configure(17, 1, R.drawable.keys_white, R.drawable.keys_white_down,
				R.drawable.keys_black, R.drawable.keys_black_down);
		// Starting octave 5 sits between updateOctaveButtons' thresholds, so neither arrow starts
		// highlighted.
		keys.setOctaveOffset(5);
		keys.listener = this;
		up = (ImageButton) this.findViewById(R.id.Up);
		up.setOnClickListener(this);
		down = (ImageButton) this.findViewById(R.id.Down);
		down.setOnClickListener(this);

		// Only 16 step lights are wired, one per pair of the 32 sequencer steps.
		setStepButton(0, R.id.StepButton0);
		setStepButton(1, R.id.StepButton1);
		setStepButton(2, R.id.StepButton2);
		setStepButton(3, R.id.StepButton3);
		setStepButton(4, R.id.StepButton4);
		setStepButton(5, R.id.StepButton5);
		setStepButton(6, R.id.StepButton6);
		setStepButton(7, R.id.StepButton7);
		setStepButton(8, R.id.StepButton8);
		setStepButton(9, R.id.StepButton9);
		setStepButton(10, R.id.StepButton10);
		setStepButton(11, R.id.StepButton11);
		setStepButton(12, R.id.StepButton12);
		setStepButton(13, R.id.StepButton13);
		setStepButton(14, R.id.StepButton14);
		setStepButton(15, R.id.StepButton15);

		pianoRoll = (PianoRoll) this.findViewById(R.id.PianoRoll);
		pianoRoll.setOverlayImages(
				R.drawable.piano_roll_overlay_shift_start,
				R.drawable.piano_roll_overlay_shift_end,
				R.drawable.piano_roll_overlay_close);
		pianoRollKeys = (PianoRollKeys) this.findViewById(R.id.PianoRollKeys);
		pianoRollKeys.attach(pianoRoll,
				R.drawable.piano_roll_overlay_transpose);

		pianoRoll.setChangeListener(this);

		// Shows the first page (the one added from the pitch layout) and highlights its tab.
		selectTab(0);
	}

	/**
	 * Moves the keyboard and redraws the arrows. Up is highlighted from octave 6, and down at 4 or
	 * lower. Each arrow image steps up one level per octave past 6 or below 4: octave 7 gives up2,
	 * and octave 3 gives down2 with down highlighted.
	 */
	private void updateOctaveButtons(int octave) {
		keys.setOctaveOffset(octave);
		up.setSelected(octave >= 6);
		up.setImageResource(octave > 6 ? (octave > 7 ? R.drawable.keys_icon_up3
				: R.drawable.keys_icon_up2) : R.drawable.keys_icon_up1);
		down.setSelected(octave <= 4);
		down.setImageResource(octave < 4 ? (octave < 3 ? R.drawable.keys_icon_down3
				: R.drawable.keys_icon_down2) : R.drawable.keys_icon_down1);
	}

	/**
	 * Sets the step button.
	 * 
	 * @param i
	 *            the step index
	 * @param buttonId
	 *            the button id
	 */
	private void setStepButton(int i, int buttonId) {
		stepButtons[i] = (ImageButton) this.findViewById(buttonId);
	}

	/**
	 * Select tab.
	 * 
	 * @param pos
	 *            the pos
	 */
	private void selectTab(int pos) {
		// Drops every listener registered with the shared touch dispatcher before another page
		// becomes visible, then highlights only tab pos.
		TouchDispatcher.getInstance().clearListeners();
		for (int i = 0; i < 4; i++) {
			tabButtons[i].setSelected(pos == i);
		}
		pageFlipper.setDisplayedChild(pos);
	}

	/**
	 * Select a pattern.
	 * 
	 * @param bank
	 *            the bank
	 * @param index
	 *            the pattern index
	 */
	private void selectPattern(int bank, int index) {
		// onEngineChanged calls this on every poll, so reloading only when the bank or pattern
		// differs avoids refetching notes each tick. Nothing changes outside edit mode or while
		// the piano roll is being edited.
		if (this.editMode && !isRecording()) {
			if (currentPattern != index || currentBank != bank) {
				currentBank = bank;
				currentPattern = index;
				refreshNotesIfSelected(currentPattern);
			}
		}
	}

	/**
	 * Reloads the shared oscillator widgets from the engine controls of oscillator pos. Tuning is
	 * stored from -1 to 1 and shown from 0 to 1, so -1 gives 0 and 0.5 gives 0.75. setWaveform
	 * also writes the waveform back to the engine.
	 */
	private void selectOsc(int pos) {
		selectedOsc = pos;
		for (int i = 0; i < 3; i++) {
			oscSelectButtons[i].setSelected(i == pos);
		}
		
		switch (selectedOsc) {
			case 0:
				knobTuning.setPosition((engine.getControl(411, index, 0) + 1f) * 0.5f);
				setWaveform((int)engine.getControl(412, index, 0));
				knobVolume.setPosition(engine.getControl(413, index, 0));
				tuningRangeDisplay.setValue((int)engine.getControl(410, index, 0),false);
				oscillatorOn.setSelected(engine.getControl(414, index, 0) != 0);
				break;
			case 1:
				knobTuning.setPosition((engine.getControl(421, index, 0) + 1f) * 0.5f);
				setWaveform((int)engine.getControl(422, index, 0));
				knobVolume.setPosition(engine.getControl(423, index, 0));
				tuningRangeDisplay.setValue((int)engine.getControl(420, index, 0),false);
				oscillatorOn.setSelected(engine.getControl(424, index, 0) != 0);
				break;
			case 2:
				knobTuning.setPosition((engine.getControl(431, index, 0) + 1f) * 0.5f);
				setWaveform((int)engine.getControl(432, index, 0));
				knobVolume.setPosition(engine.getControl(433, index, 0));
				tuningRangeDisplay.setValue((int)engine.getControl(430, index, 0),false);
				oscillatorOn.setSelected(engine.getControl(434, index, 0) != 0);
				break;
		}	
	}

	/**
	 * Writes the waveform number to the selected oscillator's control and highlights the matching
	 * button; a pos outside 0 to 5 highlights none.
	 */
	private void setWaveform(int pos) {
		switch(selectedOsc){
			case 0:
				engine.setControlValue(412, index,0,pos);
				break;
			case 1:
				engine.setControlValue(422, index,0,pos);
				break;
			case 2:
				engine.setControlValue(432, index,0,pos);
				break;
		}
		for (int i = 0; i < 6; i++) {
			oscWaveButtons[i].setSelected(pos == i);
		}		
	}	
	
	/**
	 * Refresh notes if the pattern is selected.
	 * 
	 * @param index
	 *            the pattern index
	 */
	private void refreshNotesIfSelected(int index) {
		// Reloads from currentBank only when index is the shown pattern, so clearNotes looping
		// over all eight patterns reloads the piano roll only once.
		if (index == currentPattern) {
			engine.getSynthPattern(this.index, currentBank,
					currentPattern, notes, noteLengths);
			pianoRoll.setNotes(notes, noteLengths);
			pianoRoll.invalidate();
		}
	}

	@Override
	public final int getMenuResId() {
		return R.menu.bassline_menu;
	}

	/**
	 * Engine-to-UI path. The per-oscillator ids update the shared widgets only when their
	 * oscillator is selected; the others are picked up later by selectOsc. Id 5 gives MIDI focus
	 * when its value equals this track, and id 401 maps the bend range -1..1 back to the wheel's
	 * 0..1.
	 */
	@Override
	public final void setControl(int id, int index, float val) {
		// ids 410-413, 420-423 and 430-433 belong to oscillators 1 to 3
		switch(id){
			case 5:
				tab.setMidiFocus((int)val == this.index);
				break;
				
			case 401:
				pitchBender.setPosition((val + 1f)*0.5f,false);
				break;
			case 402:
				knobWarmth.setPosition(val);
				break;
			case 403:
				knobGlide.setPosition(val);
				break;
			case 404:
				tab.updateRecordUi(val != 0);
				break;
			case 405:
				envAttack.setPosition(val);
				break;
			case 406:
				envDecay.setPosition(val);
				break;
			case 407:
				envSustain.setPosition(val);
				break;
			case 408:
				envRelease.setPosition(val);
				break;
			case 410:
				if(selectedOsc == 0){
					tuningRangeDisplay.setValue((int)val, false);
				}
				break;
			case 411:
				if(selectedOsc == 0){			
					knobTuning.setPosition((val+1f)*0.5f);
				}
				break;
			case 412:
				if(selectedOsc == 0){
					setWaveform((int)val);
				}
				break;
			case 413:
				if(selectedOsc == 0){		
					knobVolume.setPosition(val);
				}
				break;
			case 420:
				if(selectedOsc == 1){
					tuningRangeDisplay.setValue((int)val, false);
				}
				break;
			case 421:
				if(selectedOsc == 1){
					knobTuning.setPosition((val+1f)*0.5f);
				}
				break;
			case 422:
				if(selectedOsc == 1){
					setWaveform((int)val);
				}	
				break;
			case 423:
				if(selectedOsc == 1){
					knobVolume.setPosition(val);
				}
				break;
			case 430:
				if(selectedOsc == 2){
					tuningRangeDisplay.setValue((int)val, false);
				}
				break;
			case 431:
				if(selectedOsc == 2){
					knobTuning.setPosition((val+1f)*0.5f);
				}
				break;
			case 432:
				if(selectedOsc == 2){
					setWaveform((int)val);				
				}
				break;
			case 433:
				if(selectedOsc == 2){
					knobVolume.setPosition(val);
				}
				break;
			case 440:
				knobCutOff.setPosition(val);
				break;
			case 441:
				knobResonance.setPosition(val);
				break;
			case 442:
				knobEnvMod.setPosition(val);
				break;
			case 443:			
				filterAttack.setPosition(val);
				break;
			case 444:
				filterDecay.setPosition(val);
				break;
			case 445:
				filterSustain.setPosition(val);
				break;	
		}
	}

	@Override
	public final void onNote(int note, boolean pressed) {
		// Scales the velocity control (0 to 1) to 1 to 127, so 0.5 gives 63 + 1 = 64. The last
		// sendNote argument is 0 for a press and 1 for a release.
		int velocity = (int) (engine.getControl(400,index,0) * 126) + 1;
		engine.sendNote(index, note, velocity, pressed ? 0 : 1);
	}	
	
	@Override
	public final void onPositionChanged(View p, float value) {
		if(p == pitchBender){
			engine.setControlValue(401, index,0,2f*(value)-1f);
		}
		if(p == knobVolume){
			switch(selectedOsc){		
				case 0:
					engine.setControlValue(413, index,0,value);
					break;
				case 1:
					engine.setControlValue(423, index,0,value);
					break;
				case 2:
					engine.setControlValue(433, index,0,value);
					break;
			}
		}else if(p == knobGlide){
			engine.setControlValue(403, index,0,value);
		}else if(p == filterAttack){
			engine.setControlValue(443, index,0,value);
		}else if(p == filterDecay){
			engine.setControlValue(444, index,0,value);
		}else if(p == filterSustain){
			engine.setControlValue(445, index,0,value);
		}else if(p == envAttack){
			engine.setControlValue(405, index,0,value);
		}else if(p == envDecay){
			engine.setControlValue(406, index,0,value);	
		}else if(p == envSustain){
			engine.setControlValue(407, index,0,value);
		}else if(p == envRelease){
			engine.setControlValue(408, index,0,value);	
		}else if(p == knobEnvMod){
			engine.setControlValue(442, index,0,value);
		}else if(p == knobCutOff){
			engine.setControlValue(440, index,0,value);
		}else if(p == knobResonance){
			engine.setControlValue(441, index,0,value);	
		}else if(p == knobVelocity){
			engine.setControlValue(400, index,0,value);
		}else if(p == knobTuning){
			switch(selectedOsc){
				case 0:
					engine.setControlValue(411, index,0,(value*2f-1f));
					break;
				case 1:
					engine.setControlValue(421, index,0,(value*2f-1f));
					break;
				case 2:
					engine.setControlValue(431, index,0,(value*2f-1f));
					break;
			}
		}else if(p == knobWarmth){
			engine.setControlValue(402, index,0,value);
		}
	}
	
	@Override
	public final void onValueChanged(SegmentDisplay display, int value) {
		if (display == tuningRangeDisplay) {
			switch (selectedOsc) {
				case 0:
					engine.setControlValue(410, index,0,value);
					break;
				case 1:
					engine.setControlValue(420, index,0,value);
					break;
				case 2:
					engine.setControlValue(430, index,0,value);
					break;
			}
		}
	}

	@Override
	public final InstrumentTabBase getTabBase() {
		return tab;
	}

	@Override
	public final void onShow() {
		//set current values
		knobVelocity.setPosition(engine.getControl(400, index, 0));
		knobGlide.setPosition(engine.getControl(403, index, 0));
		knobCutOff.setPosition(engine.getControl(440, index, 0));
		filterAttack.setPosition(engine.getControl(443, index, 0));
		filterDecay.setPosition(engine.getControl(444, index, 0));
		filterSustain.setPosition(engine.getControl(445, index, 0));
		knobEnvMod.setPosition(engine.getControl(442, index, 0));
		knobResonance.setPosition(engine.getControl(441, index, 0));
		knobWarmth.setPosition(engine.getControl(402, index, 0));
		envAttack.setPosition(engine.getControl(405, index, 0));
		envDecay.setPosition(engine.getControl(406, index, 0));
		envSustain.setPosition(engine.getControl(407, index, 0));
		envRelease.setPosition(engine.getControl(408, index, 0));
		selectOsc(0);
		refreshCurrentNotes();
		tab.setMidiFocus((int)engine.getControl(5, 0, 0) == this.index);
	}

	/**
	 * This switches edit mode off and returns true only when edit mode was on.
	 */
	@Override
	public final boolean leaveEditMode() {
		// Callers use the result to know whether this call did anything.
		boolean r = false;
		if(editMode){
			this.setEditMode(false);
			r = true;
		}
		return r;
	}

	@Override
	public final boolean isRecording() {
		// True while the piano roll or its key strip is in an edit gesture; selectPattern refuses
		// to switch patterns then.
		return (pianoRoll.isEditing() || pianoRollKeys.isEditing());
	}

	@Override
	public final void onEngineChanged() {
		int step = engine.getStepPosition(index);
		if (step != currentStep) {
			stepButtons[currentStep / 2].setSelected(false);
			stepButtons[currentStep / 2].setActivated(false);
			currentStep = step;
			stepButtons[currentStep / 2].setSelected(true);
			stepButtons[currentStep / 2]
					.setActivated((notes[currentStep] > 0));
			int patternIndex = engine.getSelectedPattern(index);
			// While follow is on, viewedPattern follows the playing pattern. The
			// selectPattern call below therefore makes the piano roll follow playback, but only in
			// edit mode and while not recording.
			if (engine.followEnabled[index]) {
				engine.viewedPattern[index] = patternIndex;
			}
			pianoRoll.setPlayPos(patternIndex == currentPattern ? currentStep
					: -1);
		}
		// Runs on every poll, not only on step changes, so pattern switches made while stopped
		// still reach the piano roll.
		this.selectPattern(engine.getSelectedBank(index), engine.viewedPattern[index]);

		// Engine notes are mirrored onto the keyboard only while the user is not touching it. A
		// count of 0 means silence, which sets -1 and releases all keys.
		if (!keys.isActive()) {
			if (engine.getCurrentNotes(index, noteBuffer) == 0) {
				noteBuffer[0] = -1;
			}
			if (noteBuffer[0] != heldNote) {
				heldNote = noteBuffer[0];
				if (heldNote != -1) {
					keys.setNote(heldNote, true, false);
				} else {
					keys.releaseAllNotes(false);
				}
			}
		} else {
			// Forgetting the held note makes the first poll after the user lets go re-sync the
			// keyboard with the engine.
			heldNote = -1;
		}

		tab.refresh();
	}

	final void refreshCurrentNotes() {
		refreshNotesIfSelected(currentPattern);
	}

	/**
	 * Copies the shown pattern number from the engine's selected bank, which may differ from
	 * currentBank.
	 */
	public final void copyPattern() {
		engine.copyPattern(index,
				engine.getSelectedBank(index), currentPattern);
	}

	@Override
	public final void clearNotes() {
		int bank = engine.getSelectedBank(index);
		for (int i = 0; i < 8; i++) {
			engine.clearPattern(index, bank, i);
			refreshNotesIfSelected(i);
		}
	}

	@Override
	public boolean isInEditMode() {
		return editMode;
	}

	@Override
	public final void update() {
		if (engine != null) {
			pianoRoll.getNotes(notes, noteLengths);
			int bank = engine.getSelectedBank(index);
			for (int i = 0; i < 32; i++) {
				engine.setSynthStep(index, bank, currentPattern,
						i, notes[i], noteLengths[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == oscillatorOn){
			boolean state = !oscillatorOn.isSelected();
			switch(selectedOsc){		
				case 0:
					engine.setControlValue(414, index,0,state ? 1f:0f);
					break;
				case 1:
					engine.setControlValue(424, index,0,state ? 1f:0f);
					break;
				case 2:
					engine.setControlValue(434, index,0,state ? 1f:0f);
					break;
			}	
			oscillatorOn.setSelected(state);
		}else if(v == up){
			int octave = keys.octave;
			updateOctaveButtons(octave < 8 ? octave + 1 : octave);
		}else if(v == down){
			int octave = keys.octave;
			updateOctaveButtons(octave > 2 ? octave - 1 : octave);
		}else if(v ==  tuningRangeInc){
			tuningRangeDisplay.setValue(tuningRangeDisplay.value + 1,true);
		}else if(v ==  tuningRangeDec){
			tuningRangeDisplay.setValue(tuningRangeDisplay.value - 1,true);
		}else{
			for(int i=0;i<3;i++){
				if(v == oscSelectButtons[i]){
					selectOsc(i);
				}
			}
			for(int i=0;i<6;i++){
				if(v == oscWaveButtons[i]){
					setWaveform(i);
					return;
				}
			}
			for(int i=0;i<4;i++){
				if(v == tabButtons[i]){
					selectTab(i);
					return;
				}
			}
		}
	}
	
	@Override
	public void setDefaults() {
		if((this.index & 1) == 0){
			knobCutOff.setPosition(0.78f,true);
			knobResonance.setPosition(0.5f,true);
			knobEnvMod.setPosition(0.5f,true);
		
			filterDecay.setPosition(0.5f,true);
			filterSustain.setPosition(0.25f,true);
			
			envRelease.setPosition(0.22f,true);
			knobVelocity.setPosition(1f,true);
			knobWarmth.setPosition(0.25f,true);
	
			engine.setControlValue(412, index,0,1f);
			engine.setControlValue(422, index,0,0f);
			engine.setControlValue(421, index,0,-1f);
			engine.setControlValue(432, index,0,0f);
			engine.setControlValue(431, index,0,1f);	
		}else{
			knobCutOff.setPosition(0.8f,true);		
			knobResonance.setPosition(0.8f,true);
			knobEnvMod.setPosition(1f,true);
			
			filterAttack.setPosition(0.0f,true);
			filterDecay.setPosition(0.1f,true);
			filterSustain.setPosition(0.5f,true);
			
			knobEnvMod.setPosition(1f,true);
			envRelease.setPosition(0.5f,true);
			knobVelocity.setPosition(1f,true);		
			knobWarmth.setPosition(0.5f,true);
			engine.setControlValue(413, index,0,0.5f);
			engine.setControlValue(412, index,0,5f);
			engine.setControlValue(423, index,0,0.5f);
			engine.setControlValue(422, index,0,4f);	
			engine.setControlValue(421, index,0,-1f);
			engine.setControlValue(433, index,0,0.5f);
			engine.setControlValue(432, index,0,3f);
			engine.setControlValue(431, index,0,-1f);
			engine.setControlValue(430, index,0,24f);	
		}
		selectOsc(selectedOsc);
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;	
		TouchDispatcher.getInstance().clearListeners();
		((ViewFlipper) this.findViewById(R.id.ViewFlipper))
				.setDisplayedChild(editMode ? 1 : 0);
		tab.updateEditUi(editMode,false);
		if (this.editMode) {
			setRecordMode(false);
		}		
	}

	@Override
	public void setEngine(RDEngine e) {
		this.engine = e;
		tab.setEngine(e);
		this.selectPattern(0, 0);
		onShow();
	}

	public void setQuantize(boolean quantize) {
		pianoRoll.setQuantize(quantize);
	}

	@Override
	public void setRecordMode(boolean recordMode) {
		this.recordMode = recordMode;
		boolean clear = false;
		if (this.recordMode) {
			if ((engine.getPatternMode(index) == 0)) {
				if (engine.getSelectedPattern(index) == 0) {
					// only clear if pattern is empty
					clear = true;
					for (int i = 0; i < 16; i++) {
						if (notes[i] != -1) {
							clear = false;
							break;
						}
					}
				}
			}
		} else if (engine.isRecordingSequence(index)) {
			engine.selectPattern(index, 0);
		}
		engine.setRecordSendNotes(index, recordMode, clear);
		tab.updateRecordUi(recordMode);
		if (!this.recordMode) {
			refreshCurrentNotes();
		}
	}
}
