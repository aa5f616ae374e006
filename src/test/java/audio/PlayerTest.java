/*
 * Drives Player directly against Robolectric's AudioTrack. An audio data listener captures every
 * written byte, and frames() decodes them back to 16-bit values. Each test builds a small Module
 * from three fixed samples and hand-made patterns, sets framesPerMix so that whole rows or known
 * frame counts fit in one mix, then checks frame values or the position fields.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import common.PlayerOptions;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import tracker.LoopedSample;
import tracker.Module;
import tracker.Pattern;
import tracker.Sample;
import tracker.SilentSample;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/** Note index of C-2, period 428. */
	private static final int C2 = 37;

	private final ByteArrayOutputStream written = new ByteArrayOutputStream();

	@Before
	public void listen() {
		// Accumulates across mixes, so frames() sees everything written since the test began.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
	}

	/** Samples: 1 a looped 100-byte tone of value 10, 2 an unlooped 1000-byte tone of 100, 3 silent. */
	private static Module module(final int channels, final Pattern... orders) {
		final Module module = new Module(channels);
		final LoopedSample looped = new LoopedSample(0, 100);
		Arrays.fill(looped.data, (byte) 10);
		// The loop spans the whole 100 bytes, so playback wraps straight back to byte 0.
		looped.setLoop(0, 100);
		looped.looped = true;
		final LoopedSample once = new LoopedSample(0, 1000);
		Arrays.fill(once.data, (byte) 100);
		once.setLoop(0, 0);
		module.samples = new Sample[] {looped, once, new SilentSample()};
		module.patterns = orders;
		module.orderCount = orders.length;
		return module;
	}

	/** A 64-row pattern whose row 0 holds these cells, one a channel. */
	private static Pattern firstRow(final long... cells) {
		final Pattern pattern = new Pattern(64);
		for (int c = 0; c < cells.length; c++) {
			pattern.setCell(0, c, cells[c]);
		}
		return pattern;
	}

	private static Player player(final Module module, final int framesPerMix) {
		final PlayerOptions options = new PlayerOptions();
		options.framesPerMix = framesPerMix;
		final Player player = new Player(options);
		player.module = module;
		player.prepare();
		return player;
	}

	/** The 16-bit little-endian frames written so far. */
	private short[] frames() {
		final byte[] bytes = written.toByteArray();
		final short[] frames = new short[bytes.length / 2];
		for (int i = 0; i < frames.length; i++) {
			// The low byte is masked and the high byte sign-extends: 0x80 then 0x0C decode as
			// 0x0C80 = 3200.
			frames[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
		}
		return frames;
	}

	@Test
	public void noteSetsPitchAndVolume() {
		// Sample 2 (value 100) with effect C at 32 gives 100 * 32 = 3200 per frame.
		final Player player = player(module(1, firstRow(Pattern.pack(C2, 2, 0xC, 32))), 8000);
		player.mix();
		// 1000 bytes at 7093789.2 / 856 bytes a second last 5321.6 frames at 44100 Hz.
		final short[] frames = frames();
		assertEquals(3200, frames[0]);
		// At about 0.18792 bytes per frame, frame 5321 reads near 999.9 and frame 5322 reaches
		// 1000, past the data.
		assertEquals(3200, frames[5321]);
		assertEquals(0, frames[5322]);
	}

	@Test
	public void speedAndTempoSetRowsPerSecond() {
		// Channel 0 sets speed 3 and channel 1 sets tempo 80, both in row 0 before the first tick
		// length is computed.
		final Pattern pattern = firstRow(Pattern.pack(0, 0, 0xF, 3), Pattern.pack(0, 0, 0xF, 80));
		final Player player = player(module(2, pattern), 44100);
		player.mix();
		// Ticks of 44100 * 2.5 / 80 = 1378 frames, 3 a row: rows start at 0, 4134, ..., 41340.
		assertEquals(11, player.step);
		assertEquals(3, player.speed);
		assertEquals(80, player.tempo);
	}

	@Test
	public void jumpsBreaksAndTheRestartFollowTheOrderListWhileStepsCountOn() {
		// B with 2 jumps to order 2, and D with 0x16 breaks to row 16 of the next order.
		final Pattern jump = firstRow(Pattern.pack(0, 0, 0xB, 2));
		final Pattern breaks = firstRow(Pattern.pack(0, 0, 0xD, 0x16));
		final Pattern plain = new Pattern(64);
		// One row a mix at speed 6, tempo 125.
		final Player player = player(module(1, jump, plain, breaks, plain), 6 * 882);
		player.mix();
		// Row 0 of order 0 played and its B took effect at the row's end.
		assertEquals(2, player.order);
		assertEquals(0, player.row);
		player.mix();
		assertEquals(3, player.order);
		assertEquals(16, player.row);
		// After the last order the song starts again; the step count keeps rising.
		for (int i = 16; i < 64; i++) {
			player.mix();
		}
		// The 48 rows 16 to 63 of order 3 end at order 4, which wraps to 0. The step count is 2 +
		// 48 = 50.
		assertEquals(0, player.order);
		assertEquals(0, player.row);
		assertEquals(50, player.step);
	}

	@Test
	public void loopWrapsWhileAnUnloopedSampleEndsAndASilentOneIsQuiet() {
		final Pattern pattern = firstRow(Pattern.pack(C2, 1, 0, 0), Pattern.pack(C2, 2, 0, 0), Pattern.pack(C2, 3, 0, 0));
		final Player player = player(module(3, pattern), 8000);
		player.mix();
		final short[] frames = frames();
		// The looped sample (10) and the unlooped one (100) both sound at volume 64, and the
		// silent one adds 0.
		assertEquals(10 * 64 + 100 * 64, frames[0]);
		// The unlooped sample ended at frame 5322, so only the looped one is left.
		assertEquals(10 * 64, frames[7999]);
	}

	@Test
	public void stopBeforePrepare() {
		// No prepare means no Output, so stop only clears playing.
		final Player player = new Player(new PlayerOptions());
		player.playing = true;
		player.stop();
		assertFalse(player.playing);
	}
}
