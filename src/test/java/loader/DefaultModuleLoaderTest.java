/*
 * Builds byte arrays laid out as ProTracker modules by hand, filling in the tag, order table,
 * sample headers and 4-byte cells. It checks what DefaultModuleLoader reads back, both directly
 * and through MainActivity.loaders, trying each loader in turn as the activity does.
 */
package loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenletor.baseopengl2.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tracker.LoopedSample;
import tracker.Module;
import tracker.Pattern;
import tracker.PeriodTable;
import tracker.SilentSample;

@RunWith(RobolectricTestRunner.class)
public class DefaultModuleLoaderTest {

	/** A module with zeroed patterns and sampleBytes bytes of sample data after them. */
	static byte[] module(final String tag, final int channels, final int patterns, final int sampleBytes) {
		// One 4-channel pattern plus 8 sample bytes gives 1084 + 1024 + 8 = 2116 bytes.
		final byte[] data = new byte[1084 + patterns * 64 * channels * 4 + sampleBytes];
		System.arraycopy(tag.getBytes(StandardCharsets.ISO_8859_1), 0, data, 1080, 4);
		// One order entry pointing at the last pattern, so the loader's pattern count comes out
		// equal to patterns.
		data[950] = 1;
		data[952] = (byte) (patterns - 1);
		return data;
	}

	/** Sample header n (0 to 30), lengths in words as the file stores them. */
	static void sample(final byte[] data, final int n, final int words, final int volume, final int loopStart,
			final int loopWords) {
		final int header = 20 + n * 30;
		// The length is written big-endian in words. Loop start and loop length get only their low
		// byte, so they must stay under 256 words.
		data[header + 22] = (byte) (words >> 8);
		data[header + 23] = (byte) words;
		data[header + 25] = (byte) volume;
		data[header + 27] = (byte) loopStart;
		data[header + 29] = (byte) loopWords;
	}

	static void cell(final byte[] data, final int channels, final int pattern, final int row, final int column,
			final int period, final int sample, final int effect, final int param) {
		final int at = 1084 + ((pattern * 64 + row) * channels + column) * 4;
		// Uses the loader's cell layout: period 428 with sample 17, effect C and param 0x20
		// becomes 0x11 0xAC 0x1C 0x20.
		data[at] = (byte) ((sample & 0xF0) | (period >> 8));
		data[at + 1] = (byte) period;
		data[at + 2] = (byte) (((sample & 0x0F) << 4) | effect);
		data[at + 3] = (byte) param;
	}

	private static Module loadThroughMainActivity(final byte[] data) {
		for (final ModuleLoader loader : MainActivity.loaders) {
			if (loader.canLoad(data)) {
				final Module module = loader.load(data);
				// A null from one loader falls through to the next; the first module returned
				// wins.
				if (module != null) {
					return module;
				}
			}
		}
		return null;
	}

	@Test
	public void loadsABuiltModuleThroughMainActivitysLoaders() {
		final byte[] data = module("M.K.", 4, 1, 8);
		// Sample 17 (index 16) is the only one with a length, so its 8 bytes are the file's last
		// 8.
		sample(data, 16, 4, 40, 0, 0);
		for (int i = 0; i < 8; i++) {
			data[data.length - 8 + i] = (byte) (i * 10);
		}
		cell(data, 4, 0, 5, 2, 428, 17, 0xC, 0x20);

		final Module module = loadThroughMainActivity(data);
		assertEquals(4, module.channels);
		assertEquals(1, module.orderCount);
		final long cell = module.patterns[0].getCell(5, 2);
		// The note index maps back to the period times 100.
		assertEquals(42800, PeriodTable.notePeriods[Pattern.note(cell)]);
		assertEquals(17, Pattern.sample(cell));
		assertEquals(0xC, Pattern.effect(cell));
		assertEquals(0x20, Pattern.param(cell));
		// An untouched cell packs to 0.
		assertEquals(0, module.patterns[0].getCell(5, 1));
		assertArrayEquals(new byte[] {0, 10, 20, 30, 40, 50, 60, 70}, module.samples[16].getData());
		assertEquals(40, module.samples[16].volume);
		// Zero loop words leave the sample unlooped.
		assertFalse(module.samples[16].looped);
	}

	@Test
	public void readsOnlyTheTagsItKnows() {
		final DefaultModuleLoader loader = new DefaultModuleLoader();
		for (final String tag : new String[] {"M.K.", "M!K!", "FLT4"}) {
			assertTrue(loader.canLoad(module(tag, 4, 1, 0)));
		}
		// A 6-channel body is built so that the size check passes.
		assertEquals(6, loader.load(module("6CHN", 6, 1, 0)).channels);
		assertFalse(loader.canLoad(module("M&K&", 4, 1, 0)));
		assertFalse(loader.canLoad(module("0CHN", 4, 1, 0)));
		// One byte short of the 1084-byte header.
		final byte[] shortHeader = new byte[1083];
		assertFalse(loader.canLoad(shortHeader));
	}

	@Test
	public void readsEmptyLoopedAndTruncatedSamples() {
		// Sample 0 takes 40 bytes with a loop from word 4 for 10 words. Sample 2 asks for 60 bytes
		// when only 20 remain.
		final byte[] data = module("M.K.", 4, 1, 40 + 20);
		sample(data, 0, 20, 64, 4, 10);
		sample(data, 2, 30, 64, 0, 0);
		final Module module = new DefaultModuleLoader().load(data);

		final LoopedSample looped = (LoopedSample) module.samples[0];
		assertEquals(40, looped.data.length);
		assertEquals(8, looped.loopStart);
		assertEquals(20, looped.loopLength);
		assertTrue(looped.looped);
		assertTrue(module.samples[1] instanceof SilentSample);
		// 60 bytes asked, 20 left in the file.
		assertEquals(20, module.samples[2].getData().length);
	}

	@Test
	public void repeatedOrdersShareOnePattern() {
		final byte[] data = module("M.K.", 4, 2, 0);
		// Three orders 1, 0, 1 over two stored patterns, so orders 0 and 2 must share a Pattern
		// object.
		data[950] = 3;
		data[952] = 1;
		data[953] = 0;
		data[954] = 1;
		cell(data, 4, 1, 0, 0, 0, 0, 0xF, 3);
		final Module module = new DefaultModuleLoader().load(data);
		assertEquals(3, module.orderCount);
		assertSame(module.patterns[0], module.patterns[2]);
		assertEquals(3, Pattern.param(module.patterns[0].getCell(0, 0)));
		// Period 0 maps to note index 0.
		assertEquals(0, Pattern.note(module.patterns[0].getCell(0, 0)));
		assertEquals(0, Pattern.param(module.patterns[1].getCell(0, 0)));
	}

	@Test
	public void tooShortForItsPatternsLoadsAsNull() {
		final byte[] full = module("M.K.", 4, 2, 0);
		// One byte short of the pattern data: canLoad still passes on the tag, but load returns
		// null.
		final byte[] cut = Arrays.copyOf(full, full.length - 1);
		assertNull(new DefaultModuleLoader().load(cut));
	}
}
