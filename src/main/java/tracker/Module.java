/*
 * Holds a tune's channel count, samples, patterns, order count and a 256-entry volume table.
 */
package tracker;

import java.util.Arrays;

public final class Module {
	public final int channels;
	
	public Sample[] samples;
	public Pattern[] patterns;
	
	public int orderCount;
	
	public int[] volumeTable = new int[256];

	public Module(final int channels) {
		this.channels = channels;
		Arrays.fill(new int[channels], 64);
	}
}
