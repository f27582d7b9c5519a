package com.brivirex.shadows;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the audio output device behind android.media.AudioTrack, as a Robolectric shadow
 * on top of Robolectric's own ShadowAudioTrack. That shadow leaves the write of 16-bit samples
 * (native_write_short) to Robolectric's default for native methods, which returns 0 at once, so
 * JavaAudioThread's loop, paced by its blocking write, would spin. Here a blocking write takes as
 * long as its frames play at the track's sample rate and reports every sample written. No sound.
 */
@Implements(AudioTrack.class)
public class ShadowBlockingAudioTrack extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		if (isBlocking)
			ShadowOpenSLThread.play(sizeInShorts / Math.max(1, track.getChannelCount()), track.getSampleRate());
		// This always returns the full count, whatever the offset or format, whereas a real
		// AudioTrack may return fewer samples or an error code.
		return sizeInShorts;
	}
}
