package tracker;

/**
 * A raw sample.
 */
public abstract class Sample {
	/** Playback position. */
	public int position = 0;

	/** Sample volume. */
	public int volume = 64;
	
	/** Loop start position. */
	public int loopStart = 0;

	/** Loop length. */
	public int loopLength = 0;

	/**
	 * Flag for looping; loopStart and loopLength hold the loop bounds in bytes.
	 */
	public boolean looped = false;

	/** Returns the sample data. */
	public abstract byte[] getData();

	/** Shortens the sample to the given number of bytes. */
	public abstract void truncate(int bytes);
}
