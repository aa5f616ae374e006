/*
 * Builds the streaming AudioTrack that Player.mix writes its little-endian buffers into, one mix
 * buffer per write.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import common.PlayerOptions;

/** Mono 16-bit PCM stream at the options' sample rate. */
public final class Output {
	public final AudioTrack track;

	public Output(final PlayerOptions options) {
		// Two bytes per mono 16-bit frame, so 1024 frames ask for 2048 bytes; the platform minimum
		// wins when it is larger.
		final int bytes = Math.max(options.framesPerMix * 2, AudioTrack.getMinBufferSize(options.sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		track = new AudioTrack(AudioManager.STREAM_MUSIC, options.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bytes, AudioTrack.MODE_STREAM);
	}
}
