/*
 * Holds audio settings and the running audio thread, and forwards MIDI input to the callback.
 * stop() ends whichever thread backend selects by clearing that thread's loop flag and joining, so
 * it blocks until the loop exits. JavaAudioThread and OpenSLThread call pollMidi each cycle before
 * callback.process, so MIDI read there reaches the callback ahead of that block. The query methods
 * read AudioManager properties by reflection and fall back to 0 or false.
 */
package com.brivirex.audioio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.brivirex.midiio.MidiIO;

import java.lang.reflect.Method;

/**
 * General audio engine 
 *
 */
public final class AudioEngine {
	public AudioEngine(Context context)
	{
		this.context=context;
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Audio backend (1 = OpenSL ES, otherwise Java)
	 */
	public int backend=0;
	
	/**
	 * Sample rate
	 */
	public int sampleRate=44100;
	
	/**
	 * Use low latency API?
	 */
	public boolean lowLatencyPreferred=true;
	
	public int outputLatency=0;
	
	public int channelCount=1;
	
	public int outputFormat;
	public OpenSLThread openSlThread;
	
	public AudioCallback callback;
	
	public JavaAudioThread javaThread;
	
	public boolean inputEnabled;
	
	public void stop()
	{
		// Does nothing unless running is true; clearing it first turns a second call into a no-op.
		if (running)
		{
			running=false;
			if (backend==1)
			{
				openSlThread.looping=false;
				try { openSlThread.join(); } catch (InterruptedException e) { }
				openSlThread=null;				
			}
			else
			{
				javaThread.running=false;
				try { javaThread.join(); } catch (InterruptedException e) { }
				javaThread=null;
			}
		}
	}
	
	/**
	 * Running state
	 */
	public boolean running=false;
	
	private MidiIO midiInput;
	
	private byte[] midiBuffer;
	
	public void setMidiInput(MidiIO midiInput)
	{
		if (midiInput!=null && midiBuffer==null)
		{
			// Allocated once with 1024 bytes and kept if the input is later set to null.
			midiBuffer=new byte[1024];
		}
		this.midiInput=midiInput;
	}
	
	private Context context;
	
	public AudioManager audioManager;
	
	public final boolean isLowLatencySupported()
	{
		if (Build.VERSION.SDK_INT>=17 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY))
		{
			String s="0";
			try
			{
				Method method=AudioManager.class.getMethod("getProperty", String.class);			
				s=(String)method.invoke(audioManager, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			}
			catch (Exception e) {}
			// Only an exact "44100" passes; "48000", null, or a failed reflective call that leaves
			// "0" all give false.
			if (s!=null && s.compareTo("44100")==0) return true;
		}
		return false;
	}
	
	public final int getFramesPerBuffer()
	{
		String s="0";
		if (Build.VERSION.SDK_INT>=17)
		{		
			try
			{				
				Method method=AudioManager.class.getMethod("getProperty", String.class);			
				s=(String)method.invoke(audioManager, AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			}
			catch (Exception e) {}
		}
		int result=0;
		// A null or non-numeric property falls back to 0.
		try { result=Integer.parseInt(s); } catch (Exception e) {}
		//ASUS ME302C: double the reported value
		if (Build.MANUFACTURER.compareToIgnoreCase("asus")==0 && Build.MODEL.compareTo("ME302C")==0)
		{
			// On the device matched above, a reported 256 becomes 512.
			result=result*2;
		}
		return result;
	}
	
	public final int getNativeSampleRate()
	{
		String s="0";
		if (Build.VERSION.SDK_INT>=17)
		{
			try {
				Method method=AudioManager.class.getMethod("getProperty", String.class);
				s=(String)method.invoke(audioManager, AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);				
			}
			catch (Exception e) {};
		}
		int result=0;
		try { result=Integer.parseInt(s); } catch (Exception e) {}
		return result;
	}
	
	public final void pollMidi()
	{
		if (midiInput!=null)
		{
			int count=midiInput.readMessages(midiBuffer);
			if (count>0) callback.processMidiInput(midiBuffer, count);
		}
	}
}
