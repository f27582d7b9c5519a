package com.brivirex.audioio;

/**
 * Audio callback
 */
public interface AudioCallback {
	/**
	 * Audio callback
	 * @param numFrames Number of frames to generate
	 * @param recordInput
	 */
	void process(int numFrames, boolean recordInput);
	
	/**
	 * Write output samples
	 * @param buffer Output buffer
	 * @param numSamples Number of samples to write
	 */
	void readOutputBuffer(short[] buffer, int numSamples);
	
	/**
	 * Update sample rate
	 * @param sampleRate Sample rate
	 */
	boolean setSampleRate(int sampleRate);
	
	/**
	 * Process MIDI messages
	 * @param buffer MIDI buffer
	 * @param length Buffer length in bytes
	 */
	void processMidiInput(byte[] buffer, int length);
	
	/**
	 * Handed to the native player as its output buffer address when the OpenSL player is created.
	 */
	long getOutputBufferPtr();
	
	/**
	 * Handed to the native player as its input buffer address when the OpenSL player is created.
	 */
	long getInputBufferPtr();
}
