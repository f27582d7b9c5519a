package com.brivirex.shadows;

import com.brivirex.midiio.MidiIO;
import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.JuceJNIBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the native synth engine library rdx_engine_jni behind the native methods of
 * RDEngine, as a Robolectric shadow. No renderer is rebuilt: it keeps the state the app writes and
 * reads back, runs the step clock while play (control 1) is on, and renders silence.
 *
 * Clock: a bar is 32 ticks (32nd notes). Synth tracks (Analog, Poly, E-Piano) step through their
 * 32 steps per tick, Bassline and Beats through their 16 steps every second tick. At the end of a
 * bar the song position moves on (song mode) or each track's pattern mode picks its next pattern.
 *
 * Songs: the native song format is unknown, so readSong reads a plain text form of its own
 * (java.util.Properties): "tempo=<bpm>" and "track0=".."track3=" holding the instrument ids of
 * the four tracks (0 none, 1 Bassline, 2 Beats, 3 Analog, 4 Poly, 5 E-Piano).
 */
@Implements(value = RDEngine.class, isInAndroidSdk = false)
public class ShadowRDEngine {
	static final int TRACKS = 4;
	static final int BANKS = 2;
	static final int PATTERNS = 8;
	static final int SONG_STEPS = 99;
	static final int TICKS_PER_BAR = 32;

	/** One pattern of a track: synth (32 steps), Bassline (16 steps) and Beats (8 x 16) data. */
	private static final class Pattern {
		byte[] synthNotes = new byte[32];
		byte[] synthValues = new byte[32];
		byte[] rdNotes = new byte[16];
		byte[] rdFlags = new byte[16];
		byte[][] beats = new byte[8][16];

		Pattern() {
			Arrays.fill(synthNotes, (byte) -1);
			Arrays.fill(rdNotes, (byte) -1);
		}

		Pattern copy() {
			Pattern p = new Pattern();
			p.synthNotes = synthNotes.clone();
			p.synthValues = synthValues.clone();
			p.rdNotes = rdNotes.clone();
			p.rdFlags = rdFlags.clone();
			for (int i = 0; i < 8; i++) p.beats[i] = beats[i].clone();
			return p;
		}
	}

	/** A control change reported through fetchControlChange. */
	private static final class Change {
		final int control, track, index;
		final float value;
		Change(int control, int track, int index, float value) {
			this.control = control; this.track = track; this.index = index; this.value = value;
		}
	}

	private final Pattern[][][] patterns = new Pattern[TRACKS][BANKS][PATTERNS];
	private Pattern clipboard;
	private final HashMap<Long, Float> controls = new HashMap<Long, Float>();
	private final ArrayDeque<Change> changes = new ArrayDeque<Change>();
	private final Random random = new Random();

	// the native engine's own default lineup, the one RDApp.resetDefaults sets again
	private final int[] instruments = {3, 3, 1, 2};
	private final int[] banks = new int[TRACKS];
	private final int[] selected = new int[TRACKS];
	private final int[] patternModes = new int[TRACKS];
	private final String[] kitNames = {"", "", "", ""};
	private final boolean[] recording = new boolean[TRACKS];
	private final boolean[] beatChanged = new boolean[TRACKS];
	private final boolean[] rdChanged = new boolean[TRACKS];
	@SuppressWarnings("unchecked")
	private final List<Integer>[] heldNotes = new List[TRACKS];

	private float tempo = 120.0f;
	private int sampleRate = 44100;
	private double sampleCount;
	private int tick;
	private boolean externalClock;
	private boolean clockReceived;
	private int clockCount;
	private int midiMapping;

	private boolean songMode;
	private int songLength = 1;
	private int songPos;
	private final int[][] songBanks = new int[SONG_STEPS][TRACKS];
	private final int[][] songPatterns = new int[SONG_STEPS][TRACKS];

	public ShadowRDEngine() {
		for (int t = 0; t < TRACKS; t++) {
			heldNotes[t] = new ArrayList<Integer>();
			for (int b = 0; b < BANKS; b++)
				for (int p = 0; p < PATTERNS; p++)
					patterns[t][b][p] = new Pattern();
		}
	}

	private static long key(int control, int track, int index) {
		return ((long) control << 40) ^ ((long) (track & 0xfffff) << 20) ^ (index & 0xfffff);
	}

	private float control(int control, int track, int index) {
		Float v = controls.get(key(control, track, index));
		// A control that was never set reads as 0, so play (control 1) starts off and MIDI focus
		// (control 5) starts on track 0.
		return v == null ? 0.0f : v;
	}

	private boolean playing() {
		return control(1, 0, 0) != 0.0f;
	}

	private Pattern at(int track, int bank, int pattern) {
		if (track < 0 || track >= TRACKS || bank < 0 || bank >= BANKS || pattern < 0 || pattern >= PATTERNS)
			return null;
		return patterns[track][bank][pattern];
	}

	private void markChanged(int track) {
		if (track >= 0 && track < TRACKS) {
			beatChanged[track] = true;
			rdChanged[track] = true;
		}
	}

	private void applySongStep() {
		for (int t = 0; t < TRACKS; t++) {
			banks[t] = songBanks[songPos][t];
			selected[t] = songPatterns[songPos][t];
		}
	}

	/** One 32nd note on; at the end of the bar the song or the pattern modes move on. */
	private void advanceTick() {
		tick++;
		if (tick < TICKS_PER_BAR)
			return;
		tick = 0;
		if (songMode) {
			songPos = (songPos + 1) % songLength;
			applySongStep();
			return;
		}
		for (int t = 0; t < TRACKS; t++) {
			int mode = patternModes[t];
			if (mode >= 1 && mode <= 7)
				selected[t] = (selected[t] + 1) % (mode + 1);
			else if (mode == -4 || mode == -8)
				selected[t] = random.nextInt(-mode);
		}
	}

	private void noteOn(int track, int key) {
		if (track < 0 || track >= TRACKS) return;
		if (!heldNotes[track].contains(key)) heldNotes[track].add(key);
	}

	private void noteOff(int track, int key) {
		if (track < 0 || track >= TRACKS) return;
		heldNotes[track].remove(Integer.valueOf(key));
	}

	/** MIDI notes go to the track with MIDI focus (control 5), or by MIDI channel when the mixer has it. */
	private int midiTrack(int channel) {
		int focus = (int) control(5, 0, 0);
		return (focus >= 0 && focus < TRACKS) ? focus : channel;
	}

	private void setPlay(boolean on) {
		controls.put(key(1, 0, 0), on ? 1.0f : 0.0f);
		changes.add(new Change(1, 0, 0, on ? 1.0f : 0.0f));
	}

	// --- life cycle

	@Implementation
	protected synchronized boolean init(JuceJNIBridge bridge, String appStoragePath, String zipFilePath) {
		return true;
	}

	@Implementation
	protected void deinit() {
	}

	@Implementation
	protected void updateFrame() {
	}

	/**
	 * Reads the plain text song form. Like the native call as RDApp.loadSong uses it, the result
	 * is an error flag: true when the file could not be read, false when the song was loaded.
	 */
	@Implementation
	protected synchronized boolean readSong(String filepath) {
		Properties song = new Properties();
		InputStream in = null;
		float newTempo;
		int[] lineup = new int[TRACKS];
		try {
			in = new FileInputStream(filepath);
			song.load(in);
			// A missing key yields an empty string, which parseFloat and parseInt reject with
			// NumberFormatException, a kind of IllegalArgumentException caught below.
			newTempo = Float.parseFloat(song.getProperty("tempo", "").trim());
			for (int t = 0; t < TRACKS; t++) {
				lineup[t] = Integer.parseInt(song.getProperty("track" + t, "").trim());
				if (lineup[t] < 0 || lineup[t] > 5) return true;
			}
		}
		catch (IOException e) {
			return true;
		}
		catch (IllegalArgumentException e) {
			return true;
		}
		finally {
			if (in != null) try { in.close(); } catch (IOException e) { }
		}
		// Written this way, the check also rejects NaN, which parseFloat accepts.
		if (!(newTempo > 0.0f)) return true;

		// a new song: its lineup and tempo, empty patterns, first bank and pattern, song reset
		tempo = newTempo;
		for (int t = 0; t < TRACKS; t++) {
			instruments[t] = lineup[t];
			banks[t] = 0;
			selected[t] = 0;
			patternModes[t] = 0;
			for (int b = 0; b < BANKS; b++)
				for (int p = 0; p < PATTERNS; p++)
					patterns[t][b][p] = new Pattern();
			markChanged(t);
		}
		for (int s = 0; s < SONG_STEPS; s++) {
			Arrays.fill(songBanks[s], 0);
			Arrays.fill(songPatterns[s], 0);
		}
		songMode = false;
		songLength = 1;
		songPos = 0;
		tick = 0;
		sampleCount = 0;
		return false;
	}

	// --- audio callback

	@Implementation
	protected synchronized boolean setSampleRate(int sampleRate) {
		if (sampleRate <= 0) return false;
		this.sampleRate = sampleRate;
		return true;
	}

	/** Advances the clock by numFrames at the tempo, unless a MIDI clock drives it. */
	@Implementation
	protected synchronized void process(int numFrames, boolean recordInput) {
		// Once the first MIDI clock tick arrives, clockReceived stays set until resetClocks or
		// setExternalClockEnabled(false), so audio frames no longer move the clock.
		if (!playing() || clockReceived) return;
		// There are eight ticks a beat. At 44100 Hz and 120 bpm a tick lasts 44100 * 60 / 960 =
		// 2756.25 frames, and the remainder stays in sampleCount so ticks do not drift across
		// buffers.
		double samplesPerTick = sampleRate * 60.0 / (tempo * 8.0);
		sampleCount += numFrames;
		while (sampleCount >= samplesPerTick) {
			sampleCount -= samplesPerTick;
			advanceTick();
		}
	}

	@Implementation
	protected void readOutputBuffer(short[] outBuff, int numsamples) {
		Arrays.fill(outBuff, (short) 0);
	}

	@Implementation
	protected long getInputBufferPtr() {
		return 0L;
	}

	@Implementation
	protected long getOutputBufferPtr() {
		return 0L;
	}

	@Implementation
	protected synchronized void resetClocks() {
		sampleCount = 0;
		clockCount = 0;
		clockReceived = false;
	}

	// --- meters and positions

	@Implementation
	protected float getChanLevel(int channel) {
		return 0.0f;
	}

	@Implementation
	protected float getFxLevel(int fxLevelId) {
		return 0.0f;
	}

	@Implementation
	protected float getRecordOutputTime() {
		return 0.0f;
	}

	/** The step of the track: 0..31 on synth tracks, 0..15 on Bassline and Beats. */
	@Implementation
	protected synchronized int getStepPosition(int track) {
		int id = (track >= 0 && track < TRACKS) ? instruments[track] : 0;
		// For example, tick 7 is step 7 on a synth track and step 3 on Bassline or Beats.
		return (id >= 3 && id <= 5) ? tick : tick / 2;
	}

	/** While playing, one bit for each unmuted drum channel that has a hit on the current step. */
	@Implementation
	protected synchronized int currentBeatState(int track) {
		if (!playing() || track < 0 || track >= TRACKS || instruments[track] != 2) return 0;
		Pattern p = patterns[track][banks[track]][selected[track]];
		int step = tick / 2, state = 0;
		for (int ch = 0; ch < 8; ch++)
			if (p.beats[ch][step] > 0 && control(203, track, ch) == 0.0f) state |= 1 << ch;
		return state;
	}

	// --- controls and tempo

	/** Stores the value; with notify (the last argument) set it is also reported through fetchControlChange, so the views follow. */
	@Implementation
	protected synchronized void setControl(int control, int track, int index, float value, boolean notify) {
		controls.put(key(control, track, index), value);
		if (notify) changes.add(new Change(control, track, index, value));
	}

	@Implementation
	protected synchronized float getControl(int control, int track, int index) {
		return control(control, track, index);
	}

	/** Hands out the oldest pending change: which[0] the track or slot, which[1] the index; -1 when none is left. */
	@Implementation
	protected synchronized int fetchControlChange(int[] which, float[] value) {
		Change c = changes.poll();
		if (c == null) return -1;
		which[0] = c.track;
		which[1] = c.index;
		value[0] = c.value;
		return c.control;
	}

	@Implementation
	protected synchronized float getTempo() {
		return tempo;
	}

	@Implementation
	protected synchronized void setTempo(float tempo) {
		this.tempo = tempo;
	}

	@Implementation
	protected synchronized boolean isExternalClockEnabled() {
		return externalClock;
	}

	@Implementation
	protected synchronized void setExternalClockEnabled(boolean enabled) {
		externalClock = enabled;
		if (!enabled) clockReceived = false;
	}

	@Implementation
	protected void setFilterHQMode(int hqMode) {
	}

	@Implementation
	protected void setBeatsHihatGate(boolean val) {
	}

	// --- instruments, banks, patterns

	@Implementation
	protected synchronized void setChannelInstrument(int track, int instrumentId) {
		if (track >= 0 && track < TRACKS) instruments[track] = instrumentId;
	}

	@Implementation
	protected synchronized int getChannelInstrument(int track) {
		return (track >= 0 && track < TRACKS) ? instruments[track] : 0;
	}

	@Implementation
	protected synchronized void selectBank(int track, int bank, boolean playNotes) {
		if (track >= 0 && track < TRACKS && bank >= 0 && bank < BANKS) banks[track] = bank;
	}

	@Implementation
	protected synchronized int getSelectedBank(int track) {
		return (track >= 0 && track < TRACKS) ? banks[track] : 0;
	}

	@Implementation
	protected synchronized void selectPattern(int track, int pattern) {
		if (track >= 0 && track < TRACKS && pattern >= 0 && pattern < PATTERNS) selected[track] = pattern;
	}

	@Implementation
	protected synchronized int getSelectedPattern(int track) {
		return (track >= 0 && track < TRACKS) ? selected[track] : 0;
	}

	/** Modes: 0 one pattern, 1..7 patterns 1 to mode+1 in turn, -4 and -8 a random one of the first 4 or 8. */
	@Implementation
	protected synchronized void setPatternMode(int track, int mode) {
		if (track >= 0 && track < TRACKS) patternModes[track] = mode;
	}

	@Implementation
	protected synchronized int getPatternMode(int track) {
		return (track >= 0 && track < TRACKS) ? patternModes[track] : 0;
	}

	@Implementation
	protected synchronized void setBeatKitName(int track, String name) {
		if (track >= 0 && track < TRACKS) kitNames[track] = name;
	}

	@Implementation
	protected synchronized String getBeatKitName(int track) {
		return (track >= 0 && track < TRACKS) ? kitNames[track] : "";
	}

	@Implementation
	protected void loadBeatChannel(int track, int channel, byte[] data, int numSamples) {
	}

	@Implementation
	protected synchronized void setBeatStep(int track, int bank, int pattern, int channel, int step, int value) {
		Pattern p = at(track, bank, pattern);
		if (p != null && channel >= 0 && channel < 8 && step >= 0 && step < 16) p.beats[channel][step] = (byte) value;
	}

	@Implementation
	protected synchronized int getBeatStep(int track, int bank, int pattern, int channel, int step) {
		Pattern p = at(track, bank, pattern);
		return (p != null && channel >= 0 && channel < 8 && step >= 0 && step < 16) ? p.beats[channel][step] : 0;
	}

	@Implementation
	protected synchronized boolean getBeatPattern(int track, int bank, int pattern, int channel, byte[] out) {
		Pattern p = at(track, bank, pattern);
		if (p == null || channel < 0 || channel >= 8) return false;
		System.arraycopy(p.beats[channel], 0, out, 0, Math.min(16, out.length));
		return true;
	}

	@Implementation
	protected synchronized void setSynthStep(int track, int bank, int pattern, int step, int note, byte value) {
		Pattern p = at(track, bank, pattern);
		if (p != null && step >= 0 && step < 32) {
			p.synthNotes[step] = (byte) note;
			p.synthValues[step] = value;
		}
	}

	@Implementation
	protected synchronized boolean getSynthPattern(int track, int bank, int pattern, byte[] notes, byte[] values) {
		Pattern p = at(track, bank, pattern);
		if (p == null) return false;
		System.arraycopy(p.synthNotes, 0, notes, 0, Math.min(32, notes.length));
		System.arraycopy(p.synthValues, 0, values, 0, Math.min(32, values.length));
		return true;
	}

	@Implementation
	protected synchronized void setRDStep(int track, int bank, int pattern, int step, byte note, byte flags) {
		Pattern p = at(track, bank, pattern);
		if (p != null && step >= 0 && step < 16) {
			p.rdNotes[step] = note;
			p.rdFlags[step] = flags;
		}
	}

	@Implementation
	protected synchronized boolean getRDPattern(int track, int bank, int pattern, byte[] notes, byte[] flags) {
		Pattern p = at(track, bank, pattern);
		if (p == null) return false;
		System.arraycopy(p.rdNotes, 0, notes, 0, Math.min(16, notes.length));
		System.arraycopy(p.rdFlags, 0, flags, 0, Math.min(16, flags.length));
		return true;
	}

	@Implementation
	protected synchronized boolean fetchBeatPatternChanged(int track) {
		if (track < 0 || track >= TRACKS) return false;
		boolean changed = beatChanged[track];
		beatChanged[track] = false;
		return changed;
	}

	@Implementation
	protected synchronized boolean fetchRDPatternChanged(int track) {
		if (track < 0 || track >= TRACKS) return false;
		boolean changed = rdChanged[track];
		rdChanged[track] = false;
		return changed;
	}

	// --- pattern edits

	@Implementation
	protected synchronized void clearPattern(int track, int bank, int pattern) {
		if (at(track, bank, pattern) == null) return;
		patterns[track][bank][pattern] = new Pattern();
		markChanged(track);
	}

	@Implementation
	protected synchronized void copyPattern(int track, int bank, int pattern) {
		Pattern p = at(track, bank, pattern);
		if (p != null) clipboard = p.copy();
	}

	@Implementation
	protected synchronized void pastePattern(int track, int bank, int pattern) {
		if (clipboard == null || at(track, bank, pattern) == null) return;
		patterns[track][bank][pattern] = clipboard.copy();
		markChanged(track);
	}

	private static void transpose(byte[] notes, int amount) {
		for (int i = 0; i < notes.length; i++) {
			if (notes[i] < 0) continue;
			notes[i] = (byte) Math.max(0, Math.min(127, notes[i] + amount));
		}
	}

	@Implementation
	protected synchronized void transposePattern(int track, int bank, int pattern, int amount) {
		Pattern p = at(track, bank, pattern);
		if (p == null) return;
		transpose(p.synthNotes, amount);
		transpose(p.rdNotes, amount);
		markChanged(track);
	}

	/** Notes on the odd (off-grid) 32nd steps move one step back onto the 16th grid where that step is free. */
	@Implementation
	protected synchronized void quantizePattern(int track, int bank, int pattern) {
		Pattern p = at(track, bank, pattern);
		if (p == null) return;
		for (int i = 1; i < 32; i += 2) {
			if (p.synthNotes[i] < 0 || p.synthNotes[i - 1] >= 0) continue;
			p.synthNotes[i - 1] = p.synthNotes[i];
			p.synthValues[i - 1] = p.synthValues[i];
			p.synthNotes[i] = -1;
			p.synthValues[i] = 0;
		}
		markChanged(track);
	}

	/** Rotates one array laid out over several patterns by amount steps of stepsPerPattern each. */
	private static void rotate(byte[][] parts, int amount) {
		int len = parts[0].length, total = len * parts.length;
		byte[] all = new byte[total];
		for (int i = 0; i < parts.length; i++) System.arraycopy(parts[i], 0, all, i * len, len);
		for (int i = 0; i < total; i++) {
			// The double modulo keeps negative shifts in range. Over two 16-step patterns (32
			// steps in total), an amount of -1 moves index 0 to 31, the last step of the second
			// pattern.
			int to = ((i + amount) % total + total) % total;
			parts[to / len][to % len] = all[i];
		}
	}

	/** Shifts the sequence made of the first patternCount patterns of the bank by amount steps. */
	@Implementation
	protected synchronized void shiftSequence(int track, int bank, int patternCount, int amount) {
		if (at(track, bank, 0) == null || patternCount < 1 || patternCount > PATTERNS) return;
		// Arrays.copyOf copies only the references, so the rotations below change the stored
		// patterns in place.
		Pattern[] seq = Arrays.copyOf(patterns[track][bank], patternCount);
		byte[][] a = new byte[patternCount][], b = new byte[patternCount][];
		for (int i = 0; i < patternCount; i++) { a[i] = seq[i].synthNotes; b[i] = seq[i].synthValues; }
		rotate(a, amount);
		rotate(b, amount);
		for (int i = 0; i < patternCount; i++) { a[i] = seq[i].rdNotes; b[i] = seq[i].rdFlags; }
		rotate(a, amount);
		rotate(b, amount);
		for (int ch = 0; ch < 8; ch++) {
			for (int i = 0; i < patternCount; i++) a[i] = seq[i].beats[ch];
			rotate(a, amount);
		}
		markChanged(track);
	}

	// --- recording

	@Implementation
	protected synchronized void setRecordSendNotes(int track, boolean sendNotes, boolean clear) {
		if (track >= 0 && track < TRACKS) recording[track] = sendNotes;
	}

	@Implementation
	protected synchronized boolean isRecordingSequence(int track) {
		return track >= 0 && track < TRACKS && recording[track] && playing();
	}

	// --- notes and MIDI

	/** The last argument is 0 for a key press and 1 for its release. */
	@Implementation
	protected synchronized void sendNote(int track, int key, int velocity, int release) {
		if (release == 0) noteOn(track, key);
		else noteOff(track, key);
	}

	@Implementation
	protected synchronized int getCurrentNotes(int track, byte[] outnotes) {
		if (track < 0 || track >= TRACKS) return 0;
		int n = Math.min(heldNotes[track].size(), outnotes.length);
		for (int i = 0; i < n; i++) outnotes[i] = heldNotes[track].get(i).byteValue();
		return n;
	}

	@Implementation
	protected synchronized void selectMidiMapping(int index) {
		midiMapping = index;
	}

	/**
	 * Note on/off go to getCurrentNotes. With the external clock enabled, start/continue/stop set
	 * play (reported as a change of control 1) and clock ticks (24 a beat) drive the steps.
	 */
	@Implementation
	protected synchronized void processMidiInput(byte[] data, int length) {
		// MidiIO hands 8-byte records: a 4-byte timestamp, the USB-MIDI header, then the message.
		for (int r = 0; r + 8 <= length; r += 8) {
			int status = data[r + 5] & 0xff;
			if (status >= 0xf8) {
				if (!externalClock) continue;
				if (status == 0xf8 && playing()) {
					clockReceived = true;
					// 24 clocks a beat against 8 ticks a beat gives one tick every third clock.
					if (++clockCount % 3 == 0) advanceTick();
				}
				else if (status == 0xfa) {
					tick = 0;
					clockCount = 0;
					setPlay(true);
				}
				else if (status == 0xfb) setPlay(true);
				else if (status == 0xfc) setPlay(false);
				continue;
			}
			if (status < 0x80 || status >= 0xf0)
				continue;
			int type = status & 0xf0;
			int track = midiTrack(status & 0x0f);
			// A note on with velocity 0 is taken as a note off, as MIDI allows.
			if (type == 0x90 && data[r + 7] != 0) noteOn(track, data[r + 6] & 0x7f);
			else if (type == 0x80 || type == 0x90) noteOff(track, data[r + 6] & 0x7f);
		}
	}

	@Implementation
	protected void processMidiOutput(MidiIO midiOut) {
	}

	// --- song

	@Implementation
	protected synchronized boolean getSongMode() {
		return songMode;
	}

	@Implementation
	protected synchronized void setSongMode(boolean on) {
		songMode = on;
		if (on) applySongStep();
	}

	@Implementation
	protected synchronized int getSongLength() {
		return songLength;
	}

	@Implementation
	protected synchronized void setSongLength(int length) {
		songLength = Math.max(1, Math.min(SONG_STEPS, length));
		// For example, with songPos at 10, setSongLength(4) sets the length to 4 and pulls songPos
		// back to 3.
		if (songPos >= songLength) songPos = songLength - 1;
	}

	@Implementation
	protected synchronized int getSongPos() {
		return songPos;
	}

	@Implementation
	protected synchronized void setSongPos(int pos) {
		songPos = Math.max(0, Math.min(songLength - 1, pos));
		if (songMode) applySongStep();
	}

	/** Programs the current song step of the track with bank and pattern. */
	@Implementation
	protected synchronized void programSongStep(int track, int bank, int pattern) {
		if (at(track, bank, pattern) == null) return;
		// Only the step at songPos is written, so programming step 5 needs setSongPos(5) first,
		// which in turn needs songLength above 5.
		songBanks[songPos][track] = bank;
		songPatterns[songPos][track] = pattern;
	}
}
