/*
 * Sample without data: getData always throws and truncate does nothing.
 */
package tracker;

public final class SilentSample extends Sample {
	@Override
	public final byte[] getData() {
		throw new NullPointerException();
	}

	@Override
	public final void truncate(final int bytes) {
	}
}
