/*
 * Sample backed by its own byte array, with a loop region kept inside the data.
 */
package tracker;

import common.Utils;

public final class LoopedSample extends Sample {
	public byte[] data;

	public LoopedSample(final int loopStart, final int length) {
		this.data = new byte[length];
		this.loopStart = loopStart;
	}
	
	@Override
	public final byte[] getData() {
		return data;
	}

	@Override
	public final void truncate(final int bytes) {
		// Only shortens the data, then re-clamps the loop to the new length.
		if (bytes < data.length) {
			final byte[] temp = new byte[bytes];
			System.arraycopy(data, 0, temp, 0, bytes);
			data = temp;
			setLoop(loopStart, loopLength);
		}
	}

	public final void setLoop(final int start, final int length) {
		// Limits start to 0..length; a loop of 2 bytes or less is turned off, e.g. start 99 of 100
		// gives start 100, length 0.
		loopStart = Utils.clamp(start, 0, data.length);
		loopLength = Utils.clamp(length, 0, data.length - loopStart);
		if (loopLength <= 2) {
			loopStart = data.length;
			loopLength = 0;
		}
	}
}
