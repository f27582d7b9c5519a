/*
 * Hosts the poly synth instrument view. It inflates a four-page parameter area plus keys, step
 * buttons and a piano roll, and routes knob, wheel, key and button input to the shared RDEngine as
 * numbered control values. The reverse path runs through setControl, onShow and updateControls,
 * which set the widgets from engine values. onEngineChanged moves the step highlight and follows
 * the viewed pattern. The stepNotes and stepValues buffers are shared by loadNotes, update,
 * onEngineChanged and setRecordMode. The engine field stays null until setEngine runs, and onShow,
 * setDefaults and setRecordMode read it directly.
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
import com.brivirex.controls.Updatable;
import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.TouchDispatcher;

public class PolySynth extends InstrumentViewBase implements View.OnClickListener, KeysListener, Updatable, PositionListener {
	
	/**
	 * Set only by setEditMode. selectPattern refuses pattern changes while this is false.
	 */
	private boolean editMode;
	private boolean recordMode;

	/**
	 * Sized for 32 steps, but the constructor fills only slots 0 to 15, and onEngineChanged
	 * indexes it with playStep/2.
	 */
	private ImageButton[] stepButtons = new ImageButton[32];
	private ImageButton[] osc1Buttons = new ImageButton[6];
	private ImageButton[] osc2Buttons = new ImageButton[6];
	/**
	 * Pattern currently loaded into the piano roll. loadNotes ignores calls for any other pattern
	 * number.
	 */
	int selectedPattern = 0;
	private int selectedBank = 0;
	/**
	 * Last step position read from the engine. It is compared on each onEngineChanged so the
	 * highlight moves only when the step changes.
	 */
	private int playStep = 0;
	/**
	 * Shared buffers for one pattern's 32 steps. The engine fills them in loadNotes, the roll
	 * fills them in update, and both directions pass through the same arrays.
	 */
	private byte[] stepNotes = new byte[32];
	private byte[] stepValues = new byte[32];

	private TabPolySynth tab;
	RDEngine engine;
	private ViewFlipper pages; // pages = tabs
	private LinearLayout pitchPage;
	private LinearLayout oscPage;
	private LinearLayout filterPage;
	private LinearLayout envPage;

	private Knob glideKnob;
	private PitchBender pitchBender;
	private Knob warmthKnob;
	private Knob cutOffKnob;
	private Knob envModKnob;
	private Knob resonanceKnob;
	private Knob attackKnob;
	private Knob decayKnob;
	private Knob sustainKnob;
	private Knob tuningKnob;
	private Knob volumeKnob;
	private Knob envAttackKnob;
	private Knob envDecayKnob;
	private Knob envSustainKnob;
	private Knob releaseKnob;
	private Knob velocityKnob;

	private KeysMultitouch keys;
	private ImageButton upButton;
	private ImageButton downButton;
	private Button[] tabButtons = new Button[4];
	int instrumentIndex;
	
	// roll
	PianoRoll pianoRoll;
	private PianoRollKeys pianoRollKeys;

	/**
	 * Builds the whole view eagerly. Every widget is looked up and wired here, so later methods
	 * can use the fields without null checks, apart from engine.
	 */
	public PolySynth(Activity activity, int instrumentIndex) {
		super(activity);
		this.instrumentIndex = instrumentIndex;
		activity.getLayoutInflater().inflate(R.layout.poly_synth, this);

		// Created before any tab button is clicked, because onClick and showPage assume the tab
		// exists and tab buttons live in this layout.
		tab = new TabPolySynth(activity, this, instrumentIndex);

		tabButtons[0] = (Button)findViewById(R.id.Pitch);
		tabButtons[0].setOnClickListener(this);
		tabButtons[1] = (Button)findViewById(R.id.Osc);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2] = (Button)findViewById(R.id.Filter);
		tabButtons[2].setOnClickListener(this);
		tabButtons[3] = (Button)findViewById(R.id.Envelope);
		tabButtons[3].setOnClickListener(this);

		pages = (ViewFlipper)findViewById(R.id.Pages);

		pitchPage = (LinearLayout)(activity.getLayoutInflater().inflate(R.layout.analog_synth_pitch, null));
		oscPage = (LinearLayout)(activity.getLayoutInflater().inflate(R.layout.poly_synth_osc, null));
		filterPage = (LinearLayout)(activity.getLayoutInflater().inflate(R.layout.analog_synth_filter, null));
		envPage = (LinearLayout)(activity.getLayoutInflater().inflate(R.layout.analog_synth_env, null));

		// Pages are added in the same order as tabButtons, so showPage(k) displays the page
		// matching the k-th tab.
		pages.addView(pitchPage);
		pages.addView(oscPage);
		pages.addView(filterPage);
		pages.addView(envPage);

		glideKnob = (Knob)pitchPage.findViewById(R.id.KnobGlide);
		glideKnob.setKnobImage(R.drawable.knob_analog);
		glideKnob.changeListener = this;
		glideKnob.setParentFrame(this);

		pitchBender = (PitchBender)pitchPage.findViewById(R.id.PitchBend);
		final int[] animImages = {
				R.drawable.pitch_wheel_anim0, R.drawable.pitch_wheel_anim1, R.drawable.pitch_wheel_anim2, R.drawable.pitch_wheel_anim3,
				R.drawable.pitch_wheel_anim4, R.drawable.pitch_wheel_anim5, R.drawable.pitch_wheel_anim6, R.drawable.pitch_wheel_anim7,
		};
		pitchBender.setImages(animImages, R.drawable.pitch_wheel_center, R.drawable.pitch_wheel_alpha);
		pitchBender.setOrientationVertical(false);
		// 0.5 is the centre position, which maps to a bend of 0 in onPositionChanged.
		pitchBender.setPosition(0.5f, false);
		pitchBender.listener = this;

		warmthKnob = (Knob)pitchPage.findViewById(R.id.KnobWarmth);
		warmthKnob.setKnobImage(R.drawable.knob_analog);
		warmthKnob.changeListener = this;
		warmthKnob.setParentFrame(this);

		cutOffKnob = (Knob)filterPage.findViewById(R.id.KnobCutOff);
		cutOffKnob.setKnobImage(R.drawable.knob_analog);
		cutOffKnob.changeListener = this;
		cutOffKnob.setParentFrame(this);

		envModKnob = (Knob)filterPage.findViewById(R.id.KnobEnvMod);
		envModKnob.setKnobImage(R.drawable.knob_analog);
		envModKnob.changeListener = this;
		envModKnob.setParentFrame(this);

		resonanceKnob = (Knob)filterPage.findViewById(R.id.KnobResonance);
		resonanceKnob.setKnobImage(R.drawable.knob_analog);
		resonanceKnob.changeListener = this;
		resonanceKnob.setParentFrame(this);

		// The filter page and the envelope page both use the ids KnobAttack, KnobDecay and
		// KnobSustain. Each lookup is scoped to its own page, so attackKnob and envAttackKnob are
		// different widgets.
		attackKnob = (Knob)filterPage.findViewById(R.id.KnobAttack);
		attackKnob.setKnobImage(R.drawable.knob_analog);
		attackKnob.changeListener = this;
		attackKnob.setParentFrame(this);

		decayKnob = (Knob)filterPage.findViewById(R.id.KnobDecay);
		decayKnob.setKnobImage(R.drawable.knob_analog);
		decayKnob.changeListener = this;
		decayKnob.setParentFrame(this);

		sustainKnob = (Knob)filterPage.findViewById(R.id.KnobSustain);
		sustainKnob.setKnobImage(R.drawable.knob_analog);
		sustainKnob.changeListener = this;
		sustainKnob.setParentFrame(this);

		tuningKnob = (Knob)oscPage.findViewById(R.id.KnobTuning);
		tuningKnob.setKnobImage(R.drawable.knob_analog);
		tuningKnob.changeListener = this;
		tuningKnob.setParentFrame(this);

		final int[][] polySynthOscButtonIds = {
				{ R.id.Osc1Saw, R.id.Osc1SawTriangle, R.id.Osc1Triangle, R.id.Osc1Square, R.id.Osc1PulseWide, R.id.Osc1PulseNarrow },
				{ R.id.Osc2Saw, R.id.Osc2SawTriangle, R.id.Osc2Triangle, R.id.Osc2Square, R.id.Osc2PulseWide, R.id.Osc2PulseNarrow }
		};

		osc1Buttons[0] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][0]);
		osc1Buttons[1] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][1]);
		osc1Buttons[2] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][2]);
		osc1Buttons[3] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][3]);
		osc1Buttons[4] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][4]);
		osc1Buttons[5] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[0][5]);

		osc2Buttons[0] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][0]);
		osc2Buttons[1] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][1]);
		osc2Buttons[2] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][2]);
		osc2Buttons[3] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][3]);
		osc2Buttons[4] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][4]);
		osc2Buttons[5] = (ImageButton)oscPage.findViewById(polySynthOscButtonIds[1][5]);

		// Both rows share this view as listener. onClick tells them apart by identity against the
		// two arrays.
		for (int k = 0; k < 6; k++) {
			osc1Buttons[k].setOnClickListener(this);
			osc2Buttons[k].setOnClickListener(this);
		}

		volumeKnob = (Knob)oscPage.findViewById(R.id.KnobVolume);
		volumeKnob.setKnobImage(R.drawable.knob_analog);
		volumeKnob.changeListener = this;
		volumeKnob.setParentFrame(this);

		envAttackKnob = (Knob)envPage.findViewById(R.id.KnobAttack);
		envAttackKnob.setKnobImage(R.drawable.knob_analog);
		envAttackKnob.changeListener = this;
		envAttackKnob.setParentFrame(this);

		envDecayKnob = (Knob)envPage.findViewById(R.id.KnobDecay);
		envDecayKnob.setKnobImage(R.drawable.knob_analog);
		envDecayKnob.changeListener = this;
		envDecayKnob.setParentFrame(this);

		envSustainKnob = (Knob)envPage.findViewById(R.id.KnobSustain);
		envSustainKnob.setKnobImage(R.drawable.knob_analog);
		envSustainKnob.changeListener = this;
		envSustainKnob.setParentFrame(this);

		releaseKnob = (Knob)envPage.findViewById(R.id.KnobRelease);
		releaseKnob.setKnobImage(R.drawable.knob_analog);
		releaseKnob.changeListener = this;
		releaseKnob.setParentFrame(this);

		velocityKnob = (Knob)envPage.findViewById(R.id.KnobVelocity);
		velocityKnob.setKnobImage(R.drawable.knob_analog);
		velocityKnob.changeListener = this;
		velocityKnob.setParentFrame(this);

		// keys
		keys = (KeysMultitouch)findViewById(R.id.Keys);
		keys.configure(
				17,
				2,
				R.drawable.keys_white, R.drawable.keys_white_down,
				R.drawable.keys_black, R.drawable.keys_black_down
				);
		keys.setOctaveOffset(5);
		keys.listener = this;

		upButton = (ImageButton)findViewById(R.id.Up);
		upButton.setOnClickListener(this);
		downButton = (ImageButton)findViewById(R.id.Down);
		downButton.setOnClickListener(this);

		// Sixteen buttons cover 32 steps: onEngineChanged maps step s to button s/2, so steps 6
		// and 7 both light button 3.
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

		pianoRoll = (PianoRoll)findViewById(R.id.PianoRoll);
		pianoRoll.setOverlayImages(
				R.drawable.piano_roll_overlay_shift_start,
				R.drawable.piano_roll_overlay_shift_end,
				R.drawable.piano_roll_overlay_close
				);
		pianoRollKeys = (PianoRollKeys)findViewById(R.id.PianoRollKeys);
		pianoRollKeys.attach(pianoRoll, R.drawable.piano_roll_overlay_transpose);
		pianoRoll.setChangeListener(this);

		// Selects the first tab and also clears TouchDispatcher listeners, as every showPage call
		// does.
		showPage(0);
	}

	/**
	 * Updates the keys and the two arrow icons. Up is highlighted from offset 6 and shows up2 at 7
	 * and up3 at 8. Down is highlighted at 4 or below and shows down2 at 3 and down3 at 2, so
	 * offset 5 leaves both unhighlighted with base icons.
	 */
	private void setOctave(int octaveOffset) {
		keys.setOctaveOffset(octaveOffset);
		upButton.setSelected(octaveOffset >= 6);
		final int upId = (octaveOffset > 6) ? ((octaveOffset > 7) ? R.drawable.keys_icon_up3 : R.drawable.keys_icon_up2) : R.drawable.keys_icon_up1;
		upButton.setImageResource(upId);
		downButton.setSelected(octaveOffset <= 4);
		final int downId = (octaveOffset < 4) ? ((octaveOffset < 3) ? R.drawable.keys_icon_down3 : R.drawable.keys_icon_down2) : R.drawable.keys_icon_down1;
		downButton.setImageResource(downId);
	}

	private void setStepButton(int stepIndex, int buttonId) {
		stepButtons[stepIndex] = (ImageButton)findViewById(buttonId);
	}

	/**
	 * Clears every listener held by the TouchDispatcher singleton before flipping the page.
	 * setEditMode and Rack scrolling do the same.
	 */
	private void showPage(int page) {
		TouchDispatcher.getInstance().clearListeners();
		for (int k = 0; k < 4; k++) {
			tabButtons[k].setSelected(page == k);
		}
		pages.setDisplayedChild(page);
	}

	/**
	 * Reloads the roll only when the bank or pattern actually differs, so repeated calls from
	 * onEngineChanged with the same values cost nothing.
	 */
	private void selectPattern(int bank, int pattern) {
		if (!editMode || isRecording()) {
			// only selectable in edit mode, not while recording
			return;
		}

		if (selectedPattern != pattern || selectedBank != bank) {
			selectedBank = bank;
			selectedPattern = pattern;
			loadNotes(selectedPattern);
		}
	}

	/**
	 * Writes the wave index to engine control 512 and marks exactly the matching button as
	 * selected. An index outside 0 to 5 selects none.
	 */
	private void setOsc1Wave(int wave) {
		engine.setControlValue(512, instrumentIndex, 0, wave);
		for (int k = 0; k < 6; k++) {
			osc1Buttons[k].setSelected(wave == k);
		}
	}

	private void setOsc2Wave(int wave) {
		engine.setControlValue(513, instrumentIndex, 0, wave);
		for (int k = 0; k < 6; k++) {
			osc2Buttons[k].setSelected(wave == k);
		}
	}

	/**
	 * Only the selected pattern is ever fetched. A call for another pattern returns early, which
	 * lets clearNotes loop over all patterns while refreshing the roll once.
	 */
	private void loadNotes(int pattern) {
		if (pattern != selectedPattern) {
			return;
		}

		engine.getSynthPattern(instrumentIndex, selectedBank, selectedPattern, stepNotes, stepValues);
		pianoRoll.setNotes(stepNotes, stepValues);
		pianoRoll.invalidate();
	}

	/**
	 * Tuning comes from the engine in the range -1 to 1 and is mapped to knob range 0 to 1, so -1
	 * gives 0, 0 gives 0.5, and 1 gives 1. The wave setters also write the value they read back
	 * into the engine.
	 */
	private void updateControls() { // refresh
		volumeKnob.setPosition(engine.getControl(511, instrumentIndex, 0));
		tuningKnob.setPosition((engine.getControl(510, instrumentIndex, 0) + 1.0f)*0.5f);
		setOsc1Wave((int)engine.getControl(512, instrumentIndex, 0));
		setOsc2Wave((int)engine.getControl(513, instrumentIndex, 0));
	}

	@Override
	public final int getMenuResId() {
		return R.menu.bassline_menu;
	}

	/**
	 * Applies an engine-side value to the matching widget. Ids not listed leave the view
	 * unchanged.
	 */
	@Override
	public final void setControl(int controlId, int index, float value) {
		switch (controlId) {
		case 5:
			// Control 5 carries the instrument index that has MIDI focus, so this view has focus
			// only when the value equals its own index.
			tab.setMidiFocus(((int)value == instrumentIndex));
			break;
		case 501:
			// Inverse of the bend mapping in onPositionChanged: engine value -1 gives position 0,
			// 0 gives 0.5, and 1 gives 1.
			pitchBender.setPosition((1.0f + value)*0.5f, false);
			break;
		case 502:
			warmthKnob.setPosition(value);
			break;
		case 503:
			glideKnob.setPosition(value);
			break;
		case 540:
			cutOffKnob.setPosition(value);
			break;
		case 541:
			resonanceKnob.setPosition(value);
			break;
		case 542:
			envModKnob.setPosition(value);
			break;
		case 544:
			decayKnob.setPosition(value);
			break;
		case 545:
			sustainKnob.setPosition(value);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onNote(int noteValue, boolean pressed) {
		// Converts engine control 500 (0 to 1) to a velocity of 1 to 127. For example, 0 gives 1,
		// 0.5 gives 64 and 1 gives 127. The last sendNote argument is 0 on press and 1 on release.
		final int velocity = (int)(126.0f*engine.getControl(500, instrumentIndex, 0)) + 1;
		engine.sendNote(instrumentIndex, noteValue, velocity, pressed ? 0 : 1);
	}

	@Override
	public final void onPositionChanged(View source, float value) {
		// The pitch wheel is tested on its own before the knob chain. Its position 0 to 1 becomes
		// -1 to 1, with the centre 0.5 giving 0.
		if (source == pitchBender) {
			engine.setControlValue(501, instrumentIndex, 0, 2.0f*value - 1.0f);
		}

		// Each knob writes its own engine control with the raw 0 to 1 value. A source matching
		// none of them does nothing.
		if (source == volumeKnob) {
			engine.setControlValue(511, instrumentIndex, 0, value);
		}
		else if (source == glideKnob) {
			engine.setControlValue(503, instrumentIndex, 0, value);
		}
		else if (source == attackKnob) {
			engine.setControlValue(543, instrumentIndex, 0, value);
		}
		else if (source == decayKnob) {
			engine.setControlValue(544, instrumentIndex, 0, value);
		}
		else if (source == sustainKnob) {
			engine.setControlValue(545, instrumentIndex, 0, value);
		}
		else if (source == envAttackKnob) {
			engine.setControlValue(505, instrumentIndex, 0, value);
		}
		else if (source == envDecayKnob) {
			engine.setControlValue(506, instrumentIndex, 0, value);
		}
		else if (source == envSustainKnob) {
			engine.setControlValue(507, instrumentIndex, 0, value);
		}
		else if (source == releaseKnob) {
			engine.setControlValue(508, instrumentIndex, 0, value);
		}
		else if (source == envModKnob) {
			engine.setControlValue(542, instrumentIndex, 0, value);
		}
		else if (source == cutOffKnob) {
			engine.setControlValue(540, instrumentIndex, 0, value);
		}
		else if (source == resonanceKnob) {
			engine.setControlValue(541, instrumentIndex, 0, value);
		}
		else if (source == velocityKnob) {
			engine.setControlValue(500, instrumentIndex, 0, value);
		}
		else if (source == tuningKnob) {
			// Tuning uses the same doubling as the bend: knob 0.25 gives engine value -0.5.
			engine.setControlValue(510, instrumentIndex, 0, value*2.0f - 1.0f);
		}
		else if (source == warmthKnob) {
			engine.setControlValue(502, instrumentIndex, 0, value);
		}
	}

	@Override
	public final InstrumentTabBase getTabBase() {
		return tab;
	}

	/**
	 * Pulls every knob position from the engine, then updateControls and refreshNotes. This must
	 * not run before setEngine has stored an engine.
	 */
	@Override
	public final void onShow() {
		velocityKnob.setPosition(engine.getControl(500, instrumentIndex, 0));
		glideKnob.setPosition(engine.getControl(503, instrumentIndex, 0));
		cutOffKnob.setPosition(engine.getControl(540, instrumentIndex, 0));
		attackKnob.setPosition(engine.getControl(543, instrumentIndex, 0));
		decayKnob.setPosition(engine.getControl(544, instrumentIndex, 0));
		sustainKnob.setPosition(engine.getControl(545, instrumentIndex, 0));
		envModKnob.setPosition(engine.getControl(542, instrumentIndex, 0));
		resonanceKnob.setPosition(engine.getControl(541, instrumentIndex, 0));
		warmthKnob.setPosition(engine.getControl(502, instrumentIndex, 0));

		envAttackKnob.setPosition(engine.getControl(505, instrumentIndex, 0));
		envDecayKnob.setPosition(engine.getControl(506, instrumentIndex, 0));
		envSustainKnob.setPosition(engine.getControl(507, instrumentIndex, 0));
		releaseKnob.setPosition(engine.getControl(508, instrumentIndex, 0));

		updateControls();
		refreshNotes();
		tab.setMidiFocus(((int)(engine.getControl(5, 0, 0)) == instrumentIndex));
	}

	@Override
	public final boolean leaveEditMode() {
		// Returns true only when edit mode was on.
		if (editMode) {
			setEditMode(false);
			return true;
		}
		return false;
	}

	/**
	 * Counts as recording while either the roll or its key strip is editing. selectPattern refuses
	 * changes during that time.
	 */
	@Override
	public final boolean isRecording() {
		return (pianoRoll.isEditing() || pianoRollKeys.isEditing());
	}

	@Override
	public final void onEngineChanged() {
		// When the step changes, the old button is cleared before playStep is overwritten, because
		// both use playStep/2. The new button is activated only if that step holds a positive
		// note.
		int step = engine.getStepPosition(instrumentIndex);
		if (step != playStep) {
			stepButtons[playStep/2].setSelected(false);
			stepButtons[playStep/2].setActivated(false);

			playStep = step;
			stepButtons[playStep/2].setSelected(true);
			stepButtons[playStep/2].setActivated(stepNotes[playStep] > 0);

			int playPattern = engine.getSelectedPattern(instrumentIndex);
			// With follow enabled for this instrument, the viewed pattern tracks the playing one.
			// The selectPattern call below then loads it, provided edit mode is on and nothing is
			// recording.
			if (engine.followEnabled[instrumentIndex]) {
				engine.viewedPattern[instrumentIndex] = playPattern;
			}
			// Passing -1 hides the play position when the playing pattern is not the one shown in
			// the roll.
			pianoRoll.setPlayPos((playPattern == selectedPattern) ? playStep : -1);
		}
		
		int bank = engine.getSelectedBank(instrumentIndex);
		selectPattern(bank, engine.viewedPattern[instrumentIndex]);
		tab.refresh();
	}

	final void refreshNotes() {
		loadNotes(selectedPattern);
	}

	/**
	 * Copies from the engine's currently selected bank, not from selectedBank.
	 */
	public final void copyPattern() {
		int bank = engine.getSelectedBank(instrumentIndex);
		engine.copyPattern(instrumentIndex, bank, selectedPattern);
	}

	/**
	 * Clears patterns 0 to 7 of the engine's selected bank. Only the iteration matching
	 * selectedPattern reloads the roll.
	 */
	@Override
	public final void clearNotes() {
		int bank = engine.getSelectedBank(instrumentIndex);
		for (int k = 0; k < 8; k++) {
			engine.clearPattern(instrumentIndex, bank, k);
			loadNotes(k);
		}
	}

	@Override
	public boolean isInEditMode() {
		return editMode;
	}
	
	/**
	 * Pushes the roll's edits to the engine. It reads all 32 steps out of the roll and writes each
	 * one into selectedPattern of the engine's current bank. Before setEngine it does nothing.
	 */
	@Override
	public final void update() {
		if (engine == null) {
			return;
		}
		
		pianoRoll.getNotes(stepNotes, stepValues);
		int bank = engine.getSelectedBank(instrumentIndex);
		for (int step = 0; step < 32; step++) {
			engine.setSynthStep(instrumentIndex, bank, selectedPattern, step, stepNotes[step], stepValues[step]);
		}
	}
	
	// button onClick
	@Override
	public void onClick(View source) {
		// Octave changes are clamped to 2 to 8. Clicking up at 8 or down at 2 re-applies the same
		// offset, which still refreshes the icons.
		if (source == upButton) {
			int octave = keys.octave;
			if (octave < 8) {
				octave++;
			}
			setOctave(octave);
			return;
		}

		if (source == downButton) {
			int octave = keys.octave;

			if (octave > 2) {
				octave--;
			}
			setOctave(octave);
			return;
		}

		for (int k = 0; k < 6; k++) {
			if (source == osc1Buttons[k]) {
				setOsc1Wave(k);
				return;
			}
			if (source == osc2Buttons[k]) {
				setOsc2Wave(k);
				return;
			}
		}

		for (int k = 0; k < 4; k++) {
			if (source == tabButtons[k]) {
				showPage(k);
				return;
			}
		}
	}
	
	@Override
	public void setDefaults() {
		cutOffKnob.setPosition(0.78f, true);
		resonanceKnob.setPosition(0.5f, true);
		envModKnob.setPosition(0.5f, true);
		decayKnob.setPosition(0.5f, true);
		sustainKnob.setPosition(0.25f, true);

		releaseKnob.setPosition(0.22f, true);
		velocityKnob.setPosition(1.0f, true);
		warmthKnob.setPosition(0.25f, true);

		engine.setControlValue(512, instrumentIndex, 0, 1.0f);
		engine.setControlValue(513, instrumentIndex, 0, 0.0f);
		updateControls();
	}

	@Override
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		TouchDispatcher.getInstance().clearListeners();
		((ViewFlipper)findViewById(R.id.ViewFlipper)).setDisplayedChild(editMode ? 1 : 0);
		tab.setEditState(editMode, false);

		if (this.editMode) {
			setRecordMode(false);
		}
	}
	
	@Override
	public void setEngine(RDEngine engine) {
		this.engine = engine;
		tab.setEngine(engine);
		selectPattern(0, 0);
		onShow();
	}
	
	public void setQuantize(boolean value) {
		pianoRoll.setQuantize(value);
	}

	@Override
	public void setRecordMode(boolean value) {
		// Starting recording only decides whether the engine should clear. Stopping while the
		// engine records a sequence first selects pattern 0, and the roll is then reloaded from
		// the engine.
		recordMode = value;
		boolean clear = false;
		// The pattern is cleared only when recording starts in pattern mode 0 on pattern 0 and the
		// first 16 steps all hold -1.
		if (recordMode) {
			if (engine.getPatternMode(instrumentIndex) == 0) {
				if (engine.getSelectedPattern(instrumentIndex) == 0) {
					clear = true;
					for (int k = 0; k < 16; k++) {
						if (stepNotes[k] != -1) {
							clear = false;
							break;
						}
					}
				}
			}
		}
		else {
			if (engine.isRecordingSequence(instrumentIndex)) {
				engine.selectPattern(instrumentIndex, 0);
			}
		}
		engine.setRecordSendNotes(instrumentIndex, recordMode, clear);
		
		TabPolySynth t = tab;
		// While recording, the record button is highlighted, the edit button is hidden and the
		// clear button is shown. Stopping reverses all three.
		t.recordPatternButton.setSelected(recordMode);
		t.editPatternButton.setVisibility(recordMode ? View.GONE : View.VISIBLE);
		t.clearButton.setVisibility(recordMode ? View.VISIBLE : View.GONE);
		if (!recordMode) {
			refreshNotes();
		}
	}
}
