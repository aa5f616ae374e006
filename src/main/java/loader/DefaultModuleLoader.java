/*
 * Parses a byte array laid out as a ProTracker module into a Module. The tag at 1080 gives the
 * channel count and the 128-entry order table at 952 gives the pattern count. Patterns follow the
 * 1084-byte header as 4-byte cells, and the 31 sample bodies follow the patterns in header order.
 * canLoad checks only the tag, so load can still return null when the file is too short for its
 * patterns.
 */
package loader;

import java.nio.charset.StandardCharsets;

import tracker.LoopedSample;
import tracker.Module;
import tracker.Pattern;
import tracker.PeriodTable;
import tracker.Sample;
import tracker.SilentSample;

/** Loads 31-sample ProTracker modules. */
public final class DefaultModuleLoader implements ModuleLoader {
	public static final int HEADER_SIZE = 1084;
	public static final int ROWS = 64;

	/** Channel count that the tag at offset 1080 names, or 0 for a layout that it does not read. */
	public static int channels(final byte[] data) {
		if (data.length < HEADER_SIZE) {
			return 0;
		}
		final String tag = new String(data, 1080, 4, StandardCharsets.ISO_8859_1);
		if (tag.equals("M.K.") || tag.equals("M!K!") || tag.equals("FLT4")) {
			return 4;
		}
		// A digit from 1 to 9 followed by CHN: "6CHN" gives 6, and "0CHN" is refused.
		if (tag.startsWith("CHN", 1) && tag.charAt(0) >= '1' && tag.charAt(0) <= '9') {
			return tag.charAt(0) - '0';
		}
		return 0;
	}

	@Override
	public final boolean canLoad(final byte[] data) {
		return channels(data) > 0;
	}

	@Override
	public final Module load(final byte[] data) {
		final int channels = channels(data);
		final Module module = new Module(channels);
		module.orderCount = data[950] & 0xFF;

		int patternCount = 0;
		// The highest pattern number in all 128 slots plus one, including slots past orderCount:
		// entries 0, 1, 0 give 2.
		for (int i = 0; i < 128; i++) {
			patternCount = Math.max(patternCount, (data[952 + i] & 0xFF) + 1);
		}
		int offset = HEADER_SIZE;
		// Each 4-channel pattern needs 64 * 4 * 4 = 1024 bytes. Only pattern data must be complete
		// here; sample bodies may be cut short further on.
		if (data.length < offset + patternCount * ROWS * channels * 4) {
			return null;
		}
		final Pattern[] stored = new Pattern[patternCount];
		for (int p = 0; p < patternCount; p++) {
			stored[p] = new Pattern(ROWS);
			for (int row = 0; row < ROWS; row++) {
				for (int column = 0; column < channels; column++, offset += 4) {
					// Byte 0 holds the sample's high nibble and period bits 8 to 11, and byte 2
					// holds the sample's low nibble and the effect. Period 428 with sample 17,
					// effect C and param 0x20 is 0x11 0xAC 0x1C 0x20.
					final int period = ((data[offset] & 0x0F) << 8) | (data[offset + 1] & 0xFF);
					final int sample = (data[offset] & 0xF0) | ((data[offset + 2] & 0xF0) >> 4);
					// Multiplied by 100 to match PeriodTable's units, so 428 is looked up as
					// 42800.
					stored[p].setCell(row, column, Pattern.pack(PeriodTable.findNoteIndex(period * 100),
							sample, data[offset + 2] & 0x0F, data[offset + 3] & 0xFF));
				}
			}
		}
		// Indexed by order position; repeated entries share one Pattern object.
		module.patterns = new Pattern[module.orderCount];
		for (int i = 0; i < module.orderCount; i++) {
			module.patterns[i] = stored[data[952 + i] & 0xFF];
		}

		module.samples = new Sample[31];
		for (int s = 0; s < 31; s++) {
			final int header = 20 + s * 30;
			// Lengths are stored in 16-bit words and doubled into bytes.
			final int length = word(data, header + 22) * 2;
			final Sample sample;
			if (length == 0) {
				sample = new SilentSample();
			} else {
				final int loopStart = word(data, header + 26) * 2;
				final LoopedSample looped = new LoopedSample(loopStart, length);
				// Copies only what the file still holds, 0 once offset passes the end. Asking for
				// 60 bytes with 20 left keeps 20 after truncate.
				final int available = Math.max(0, Math.min(length, data.length - offset));
				System.arraycopy(data, Math.min(offset, data.length), looped.data, 0, available);
				looped.setLoop(loopStart, word(data, header + 28) * 2);
				looped.truncate(available);
				// A sample loops only when its loop length, also doubled from words, is nonzero.
				looped.looped = looped.loopLength > 0;
				sample = looped;
			}
			sample.volume = data[header + 25] & 0xFF;
			module.samples[s] = sample;
			// Advances by the declared length even when the body was cut, so later samples find
			// nothing left.
			offset += length;
		}
		return module;
	}

	/** Big-endian unsigned 16-bit word. */
	private static int word(final byte[] data, final int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}
}
