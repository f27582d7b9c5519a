package com.brivirex.audioio;

public class OpenSLThread extends Thread {
	public OpenSLThread(AudioEngine engine, AudioCallback callback, int sampleRate, boolean lowLatency, int inputRate, int framesPerBuffer, int bufferSizeMode, int minBufferFrames) {
		this.engine=engine;
		this.sampleRate=sampleRate;
		this.lowLatency=lowLatency;
		this.callback=callback;
		this.inputRate=inputRate;
		this.playerBufferFrames=framesPerBuffer;
		this.minBufferFrames=minBufferFrames;
				
		// This has to run after minBufferFrames is assigned, because the chosen size depends on
		// it.
		chooseBufferSize(bufferSizeMode);
	}
	
	private void chooseBufferSize(int mode)
	{
		switch (mode)
		{
			// Example: a minimum of 96 gives 96, then 192, then 288. If the minimum is 0 or less,
			// 512 is used and the loop never runs.
			case 0: 
			{
				//smallest multiple of the minimum that is at least 256 frames
				bufferSize=minBufferFrames>0?minBufferFrames:512;
				while (bufferSize < 256) bufferSize+=minBufferFrames;
				break;
			}
			
			// This sets a fixed 8192 frames, raised to the minimum if the minimum is larger.
			case 2:
				bufferSize=8192;
				if (bufferSize<minBufferFrames) bufferSize=minBufferFrames;
				break;
			// Any mode other than 0 or 2 uses 1024 frames, raised to the minimum if the minimum is
			// larger.
			default:
				bufferSize=1024;
				if (bufferSize<minBufferFrames) bufferSize=minBufferFrames;
		}
	}
	
	
	
	
	private native void initOpenSL();
	private native boolean createBufferQueueAudioPlayer(int sampleRate, boolean lowLatency, int playerBufferFrames, long outputBufferPtr, long inputBufferPtr);
	private native boolean createAudioRecorder(int sampleRate);
	private native void readInput(int numFrames);
	private native boolean enableRecording(boolean enable);
	private native void shutdown();
	private native void writeOutput(int numFrames, boolean fillWithZeros);
	
	static {
		System.loadLibrary("open-sl-thread-jni");
	}
	
	
	/**
	 * Main loop
	 */
	public void run() {
		initOpenSL();
		
		//create native OpenSL audio player
		createBufferQueueAudioPlayer(sampleRate, lowLatency, playerBufferFrames, callback.getOutputBufferPtr(), callback.getInputBufferPtr());
		// An inputRate of 0 means no recorder is created at all.
		if (inputRate!=0) createAudioRecorder(inputRate);
		
		//set thread priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		//main loop
		while (looping)
		{
			// Every cycle processes bufferSize frames, whatever playerBufferFrames is.
			int numFrames=bufferSize;
			//process
			if (recording)
			{
				engine.pollMidi();
				readInput(numFrames);
				callback.process(numFrames, true);
				writeOutput(numFrames, true);
			}
			else
			{
				engine.pollMidi();
				callback.process(numFrames, false);
				writeOutput(numFrames, true);
			}
			// Requests are acted on after the cycle's output is written, so they take effect from
			// the next cycle.
			if (recordRequested) {
				recording=true;
				enableRecording(true);
				recordRequested=false;
			}
			if (stopRecordRequested)
			{
				recording=false;
				enableRecording(false);
				stopRecordRequested=false;
			}
						
		}
		
		// This is reached only after looping is cleared, which AudioEngine.stop does before
		// joining the thread.
		shutdown();
	}
	
	/**
	 * Reference to audio engine
	 */
	private AudioEngine engine;
	
	
	/** 
	 * Audio callback that generates samples
	 */
	private AudioCallback callback;
	
	/**
	 * Input recording state (if set, input is read and passed to the callback)
	 */
	public boolean recording=false;
	
	/**
	 * Requested sample rate
	 */
	private int sampleRate=44100;
	
	private boolean lowLatency=true;
	
	private int inputRate;
	
	/** 
	 * Number of frames in the player buffer
	 */
	private int playerBufferFrames=0;
	
	/**
	 * Number of frames processed per cycle
	 */
	private int bufferSize=1024;
	
	/**
	 * Minimum number of frames to read/write at once
	 */
	private int minBufferFrames=512;
	
	public boolean recordRequested=false;
	public boolean stopRecordRequested=false;
	
	boolean looping=true;
}
