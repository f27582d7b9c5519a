package com.brivirex.audioio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Java audio thread
 *
 */
public final class JavaAudioThread extends Thread {
	
	public AudioRecord recorder;
	
	public int recordBufferSize;
	
	public JavaAudioThread(AudioEngine engine, AudioCallback callback, int sampleRate, boolean stereo, int inputSampleRate, int streamType)
	{
		this.engine=engine;
		this.callback=callback;
		this.sampleRate=sampleRate;
		this.stereo=stereo;
		this.inputSampleRate=inputSampleRate;
		this.streamType=streamType;
	}
	
	/**
	 * Main loop
	 */
	public final void run() 
	{
		//create audio track
		trackBufferSize=AudioTrack.getMinBufferSize(sampleRate, stereo?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Sizes are in bytes. For example, 4096 becomes 12288 and 8000 becomes 16000; anything
		// above 9600 is left unchanged.
		if (trackBufferSize<=4800) trackBufferSize*=3; else if (trackBufferSize<=9600) trackBufferSize*=2;
		// The number of 16-bit samples in the whole track buffer, for example 12288 bytes gives
		// 6144.
		halfBufferSize=trackBufferSize / 2;
		outputBuffer=new short[halfBufferSize];
		
		
		// A streamType of 1 selects the voice-call stream and any other value selects music.
		track=new AudioTrack(streamType==1?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_MUSIC, sampleRate, stereo?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, trackBufferSize, AudioTrack.MODE_STREAM);
		
		//create audio recording buffer
		if (inputSampleRate>0)
		{
			// inputBuffer and recordBufferSize are set only when inputSampleRate is positive.
			recordMinBuffer=AudioRecord.getMinBufferSize(inputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);		
			// Example: with equal input and output rates and halfBufferSize 6144, this gives 3072.
			recordChunk=inputSampleRate*halfBufferSize / (sampleRate*2);
			recordBufferSize=recordChunk*2; if (recordBufferSize<recordMinBuffer) recordBufferSize=recordMinBuffer;		
			inputBuffer=new short[recordBufferSize];
		}
		
		//set thread priority		
		android.os.Process.setThreadPriority(-1);
		
		//done, now execute the loop
		track.play();
		while (running)
		{
			// In stereo each frame takes two samples, so the frame count is half the sample count.
			int numFrames=stereo?halfBufferSize/2:halfBufferSize;
			if (recording) recorder.read(inputBuffer, 0, numFrames);
			engine.pollMidi();
			callback.process(numFrames, recording);
			callback.readOutputBuffer(outputBuffer, numFrames);
			// A blocking AudioTrack write waits for space in the buffer, and that wait paces the
			// loop.
			track.write(outputBuffer, 0, halfBufferSize);
			
			// Start and stop requests are handled after the write, so they take effect on the next
			// cycle.
			if (startRecordRequested)
			{
				startRecordRequested=false;
				// A recorder is created only when none exists.
				if (recorder==null) recorder=new AudioRecord(MediaRecorder.AudioSource.MIC, inputSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);					
					
				recorder.startRecording();
				recording=true;					
			}
			if (stopRecordRequested)
			{
				stopRecordRequested=false;
				recording=false;
				recorder.stop();					
				recorder.release();
				recorder=null;
			}
			yield();
		}
		track.stop();
		track.release();
		// The recorder is released here only if recording was still active when the loop ended.
		if (recording)
		{
			if (recorder!=null)
			{
				recorder.stop();					
				recorder.release();
				recorder=null;						
			}
		}
	}
	
	/**
	 * Reference to audio engine
	 */
	private AudioEngine engine;
	
	/**
	 * Audio track
	 */
	private AudioTrack track;
	
	/**
	 * Track buffer size in bytes
	 */
	private int trackBufferSize;
	
	/**
	 * Buffer size in samples
	 */
	private int halfBufferSize;
	
	/**
	 * Output buffer
	 */
	private short[] outputBuffer;
	
	/** 
	 * Input buffer
	 */
	private short[] inputBuffer;
	
	/**
	 * Audio callback that generates samples
	 */
	private AudioCallback callback;
	
	/**
	 * Running state
	 */
	boolean running=true;
	
	/** 
	 * Is recording in progress
	 */
	public boolean recording=false;
	
	/**
	 * Record request (will start recording in audio thread)
	 */
	public boolean startRecordRequested=false;
	/**
	 * Stop recording request 
	 */
	public boolean stopRecordRequested=false;
	
	private int streamType;
	
	/**
	 * Requested sample rate
	 */
	public int sampleRate=44100;
	
	/**
	 * Input sample rate
	 */
	public int inputSampleRate;
	
	private boolean stereo=true;
	
	private int recordMinBuffer;
	private int recordChunk;	
}
