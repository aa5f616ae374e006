package common;

/** Mixing settings. */
public final class PlayerOptions {
	/** Output sample rate in Hz. */
	public int sampleRate = 44100;

	/** Frames rendered by each Player.mix call. */
	public int framesPerMix = 1024;
}
