package loader;

import tracker.Module;

public interface ModuleLoader {
	/**
	 * @param data
	 *            the tune byte buffer to parse
	 * @return true if it can be loaded, false otherwise
	 */
	boolean canLoad(final byte[] data);

	/**
	 * Parses the buffer into a Module; callers skip a null result.
	 */
	Module load(final byte[] data);
}
