package com.brivirex.shadows;

import com.brivirex.audioio.OpenSLThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native OpenSL ES audio library open-sl-thread-jni behind the native methods of
 * OpenSLThread, as a Robolectric shadow. No device is opened: the player is always created,
 * writeOutput takes as long as its frames would play at the player's sample rate (so the thread's
 * loop runs in real time instead of spinning), and the recording calls do nothing.
 */
@Implements(value = OpenSLThread.class, isInAndroidSdk = false)
public class ShadowOpenSLThread {
	private int sampleRate = 44100;

	@Implementation
	protected void initOpenSL() {
	}

	@Implementation
	protected boolean createBufferQueueAudioPlayer(int sampleRate, boolean lowLatency, int playerBufferFrames, long outputBufferPtr, long inputBufferPtr) {
		if (sampleRate > 0) this.sampleRate = sampleRate;
		return true;
	}

	@Implementation
	protected boolean createAudioRecorder(int sampleRate) {
		return false;
	}

	@Implementation
	protected void readInput(int numFrames) {
	}

	@Implementation
	protected boolean enableRecording(boolean enable) {
		return false;
	}

	@Implementation
	protected void shutdown() {
	}

	@Implementation
	protected void writeOutput(int numFrames, boolean fillWithZeros) {
		play(numFrames, sampleRate);
	}

	/** Takes as long as the frames play at the sample rate, as a device's write does. */
	static void play(long frames, int sampleRate) {
		// For example, 441 frames at 44100 Hz give 10,000,000 ns, which becomes a sleep of 10 ms
		// and 0 ns.
		long nanos = frames * 1000000000L / sampleRate;
		try {
			Thread.sleep(nanos / 1000000L, (int) (nanos % 1000000L));
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
