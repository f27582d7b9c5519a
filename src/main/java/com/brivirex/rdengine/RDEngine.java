/*
 * Java face of a native audio and sequencer engine: the static block loads the rdx_engine_jni
 * library, and nearly every method is a native call into it, addressed by channel, bank, pattern
 * and step. As an AudioCallback, it takes sample-rate changes, raw MIDI input and process calls,
 * and exposes output reading and buffer pointers to the audio layer. Some state stays only in
 * Java: four-entry arrays for follow mode, the viewed pattern and kit names, plus the accent flag.
 * The static instrument table maps ids 1 to 5 to display names without touching native code.
 */
package com.brivirex.rdengine;

import com.brivirex.audioio.AudioCallback;
import com.brivirex.midiio.MidiIO;
import com.brivirex.utils.JuceJNIBridge;

public class RDEngine implements AudioCallback {
    
    /**
     * Every id here has a name in getInstrumentName; ids outside this list fall through to the
     * placeholder.
     */
    public static final int[] instrumentIds = {1,2,3,4,5};
    
    /**
     * The switch has no default, so any id other than 1 to 5, such as 0 or 6, returns the initial
     * "- empty -" text.
     */
    public static String getInstrumentName(int id) {
        String name = "- empty -";
        
        switch (id) {
        	case 1: name = "Bassline"; break;
        	case 2: name = "Beats";    break;
        	case 3: name = "Analog";   break;
        	case 4: name = "Synth";    break;
        	case 5: name = "E-Piano";  break;
        }
        
        return name;
    }

    
    public boolean accentEnabled = false;
    
    // JNI precompiled library
    static {
    	// Runs once when the class is initialized, before any native method can be called; if the
    	// library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class fails to
    	// initialize.
    	System.loadLibrary("rdx_engine_jni");
        
    }
    
    /**
     * Indexed by channel 0 to 3, like kitNames; these values live only in Java and no native
     * method here receives them.
     */
    public boolean[] followEnabled = new boolean[4];
    public int[] viewedPattern = new int[4];
	
    public RDEngine() {
    	// Every track starts following.
    	for (int i = 0; i < 4; i++) followEnabled[i] = true;
    }
    
	/**
	 * The bridge is handed to the native side, which calls back into its Java services.
	 */
	public native boolean init(JuceJNIBridge bridge, String appStoragePath, String zipFilePath);
	public native boolean readSong(String filepath);
	public native void updateFrame();
	public native float getChanLevel(int channel);
	public native int currentBeatState(int channel);
    public native boolean isRecordingSequence(int channel);
    public native float getRecordOutputTime(); 
  
    public native void deinit();

    public native int getCurrentNotes(int channel, byte[] outnotes);
    public native int getStepPosition(int channel);
    public native void setRecordSendNotes(int channel, boolean sendNotes, boolean isBeat);
    public native void selectPattern(int channel, int pattern);
    
    /**
     * Convenience form that forwards to setControl with relative set to false.
     */
    public final void setControlValue(int control, int channel, int index, float value) {
    	setControl(control, channel, index, value, false);
    }
    
	public native void setControl(int control, int channel, int index, float value, boolean relative);
	public native float getControl(int control, int channel, int index);
	public native float getTempo();
	public native void setTempo(float tempo);

    public native float getFxLevel(int fxLevelId);
    public native int fetchControlChange(int[] which, float[] value);
    
    public native void selectBank(int channel, int bank, boolean playNotes);
    public native int getSelectedBank(int channel);
    public native int getSelectedPattern(int channel);

	public native void selectMidiMapping(int index);
	public native void sendNote(int channel, int key, int velocity, int release);
	
	public native int getSongLength();
	public native boolean getSongMode();
	public native void setSongLength(int l);
	public native void setSongMode(boolean on);
	public native void programSongStep(int channel, int bank, int pattern);

	public native void setChannelInstrument(int channel, int instrumentId);
	public native int getChannelInstrument(int channel);
	
	/**
	 * Kit names are kept only on the Java side, separate from setBeatKitName. The channel must be
	 * 0..3 to fit kitNames.
	 */
	public final void storeKitName(int channel, String name) {
		this.kitNames[channel] = name;
	}
	/**
	 * Reads only the Java array and never queries the engine, so a name given only to
	 * setBeatKitName is not returned here; a channel outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String getKitName(int channel) {
		return this.kitNames[channel];
	}
	/**
	 * Four channels; an entry stays null until storeKitName sets it.
	 */
	protected String[] kitNames = new String[4];
	
	public native void setBeatKitName(int channel, String name);
    public native String getBeatKitName(int channel);
	
	public native void loadBeatChannel(int channel, int beatChannel, byte[] data, int numSamples);
	public native void setBeatStep(int channel, int bank, int pattern, int beatChannel, int step, int velocity);
    public native int getBeatStep(int channel, int bank, int pattern, int beatChannel, int step);
    public native void transposePattern(int channel, int bank, int pattern, int amount);
    public native void clearPattern(int channel, int bank, int pattern);

	public native void copyPattern(int channel, int bank, int pattern);
	public native void pastePattern(int channel, int bank, int pattern);
	public native void quantizePattern(int channel, int bank, int pattern);
	public native void shiftSequence(int channel, int bank, int stepLength, int amount);
	public native void setSynthStep(int channel, int bank, int pattern, int step, int note, byte value);
	
	public native void setRDStep(int channel, int bank, int pattern, int step, byte note, byte flags);
	/**
	 * Part of the AudioCallback contract, as are processMidiInput, process, readOutputBuffer and
	 * the two buffer-pointer getters below; all are implemented natively.
	 */
	@Override
	public native boolean setSampleRate(int sampleRate);	

	protected boolean ready = false;
	public native boolean getSynthPattern(int channel, int bank, int pattern, byte[] notes, byte[] values);
	public native boolean getBeatPattern(int channel, int bank, int pattern, int beatChannel, byte[] out);

	public native boolean fetchBeatPatternChanged(int channel);
	public native boolean fetchRDPatternChanged(int channel);
	public native boolean getRDPattern(int channel, int bank, int pattern, byte[] outnotes, byte[] outflags);

    public native void setPatternMode(int channel, int mode);
    public native int getPatternMode(int channel);
    
	public native boolean isExternalClockEnabled();
	public native void setExternalClockEnabled(boolean enabled);

	public native void setSongPos(int pos);
	public native int getSongPos();
    
	public native void setBeatsHihatGate(boolean val);
    
	@Override
	public native void processMidiInput(byte[] data, int length);
    
	public native void processMidiOutput(MidiIO midiOut);
	public native void resetClocks();
    public native void setFilterHQMode(int hqMode);
    
    // Audio callback
    @Override
	public native void process(int numFrames, boolean recordInput);
	
    @Override
	public native void readOutputBuffer(short[] outBuff, int numsamples);

    /**
     * Returns the buffer address as a long, which Java code can only pass on, not read through.
     */
    @Override
	public native long getInputBufferPtr();
    
    @Override
	public native long getOutputBufferPtr();
    
}
