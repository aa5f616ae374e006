/*
 * Walks a Module's order list row by row and renders it as 16-bit mono frames. mix counts frames
 * down to each tick; at a tick boundary nextTick advances tick, row and order, and on tick 0 it
 * calls playRow. playRow loads samples, pitches and effects into the Channels, and each Channel's
 * next() supplies frame values. All position state (order, row, tick, pending jumps, frames left)
 * lives in shared fields. module must be set and prepare called before mix, because prepare builds
 * the channels and the Output.
 */
package audio;

import common.PlayerOptions;
import common.StepListener;
import common.Utils;

import tracker.Module;
import tracker.Pattern;
import tracker.PeriodTable;
import tracker.Sample;
import tracker.SilentSample;

/** Mixes a Module into its Output, one buffer for each mix call. */
public final class Player {
	/** Amiga PAL clock: a sample plays at CLOCK / (2 * period) samples per second. */
	public static final double CLOCK = 7093789.2;

	public final PlayerOptions options;
	public Module module;
	public volatile boolean playing = false;
	public Output output;
	public StepListener stepListener;

	/**
	 * order indexes module.patterns (one entry per order slot), speed is ticks per row, tempo sets
	 * the tick length, and tick counts within the row.
	 */
	public int order, row, speed, tempo, tick;
	/** Rows played since prepare. */
	public int step;
	public Channel[] channels;

	/** Order and row that the next row jumps to (effects B and D), or -1. */
	private int jumpOrder, jumpRow;
	/** Frames left in the current tick. */
	private int tickFramesLeft;
	private byte[] buffer;

	/** One channel's playing state. */
	public static final class Channel {
		public Sample sample;
		public int volume;
		/** Position in the sample in bytes, and its advance per output frame. */
		public double position, increment;

		/** The next frame's value, sample byte times volume. */
		final int next() {
			// An absent or silent sample yields 0 and leaves position where it is.
			if (sample == null || sample instanceof SilentSample) {
				return 0;
			}
			final byte[] data = sample.getData();
			if (sample.looped) {
				// Steps back by whole loop lengths so the fraction survives: with loop 0..100,
				// position 100.4 becomes 0.4.
				while (position >= sample.loopStart + sample.loopLength) {
					position -= sample.loopLength;
				}
			} else if (position >= data.length) {
				return 0;
			}
			// The signed sample byte is scaled by volume, so 10 at volume 64 gives 640.
			final int value = data[(int) position] * volume;
			position += increment;
			return value;
		}
	}

	public Player(final PlayerOptions options) {
		this.options = options;
	}

	/** Song at order 0, row 0, speed 6, tempo 125, every channel cleared. */
	public final void prepare() {
		order = 0;
		row = 0;
		speed = 6;
		tempo = 125;
		tick = 0;
		step = 0;
		jumpOrder = -1;
		jumpRow = -1;
		tickFramesLeft = 0;
		// Sized from module.channels, so module must already be set.
		channels = new Channel[module.channels];
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new Channel();
		}
		// Created only once and kept across later prepares.
		if (output == null) {
			output = new Output(options);
		}
	}

	/** Renders one buffer and writes it to the track as little-endian 16-bit PCM. */
	public final void mix() {
		if (buffer == null) {
			buffer = new byte[options.framesPerMix * 2];
		}
		for (int frame = 0; frame < options.framesPerMix; frame++) {
			if (tickFramesLeft == 0) {
				nextTick();
				// Frames per tick are sampleRate * 2.5 / tempo in integer steps: 44100 * 5 / 250 =
				// 882 at tempo 125. The value is computed after nextTick, so an F tempo on this
				// row already counts.
				tickFramesLeft = options.sampleRate * 5 / (tempo * 2);
			}
			tickFramesLeft--;
			int sum = 0;
			for (final Channel channel : channels) {
				sum += channel.next();
			}
			// Clamped to the 16-bit range before being split into a low byte and a high byte.
			sum = Utils.clamp(sum, Short.MIN_VALUE, Short.MAX_VALUE);
			buffer[frame * 2] = (byte) sum;
			buffer[frame * 2 + 1] = (byte) (sum >> 8);
		}
		output.track.write(buffer, 0, buffer.length);
	}

	private void nextTick() {
		// Row effects and notes apply only on tick 0.
		if (tick == 0) {
			playRow();
		}
		if (++tick >= speed) {
			tick = 0;
			// A pending B sets the order and starts it at row 0. A pending D alone moves to order
			// + 1 at the BCD row, so jumpRow 16 gives the next order at row 16.
			if (jumpOrder >= 0 || jumpRow >= 0) {
				order = jumpOrder >= 0 ? jumpOrder : order + 1;
				row = Math.max(jumpRow, 0);
				jumpOrder = -1;
				jumpRow = -1;
			} else if (++row >= module.patterns[order].cells.length) {
				row = 0;
				order++;
			}
			// Past the last order the song restarts at order 0. A row beyond the new pattern's
			// length also falls back to 0.
			if (order >= module.orderCount) {
				order = 0;
			}
			if (row >= module.patterns[order].cells.length) {
				row = 0;
			}
		}
	}

	private void playRow() {
		final Pattern pattern = module.patterns[order];
		for (int c = 0; c < channels.length; c++) {
			final Channel channel = channels[c];
			final long cell = pattern.getCell(row, c);
			final int sample = Pattern.sample(cell);
			final int note = Pattern.note(cell);
			final int param = Pattern.param(cell);
			// Sample numbers are 1-based; 0 or an out-of-range number keeps the channel's current
			// sample and volume.
			if (sample > 0 && sample <= module.samples.length) {
				channel.sample = module.samples[sample - 1];
				channel.volume = channel.sample.volume;
			}
			// A note restarts the sample at byte 0. notePeriods hold periods times 100, so period
			// 428 gives 7093789.2 / 856 / 44100 ≈ 0.188 bytes per frame.
			if (note > 0 && channel.sample != null) {
				channel.position = 0;
				channel.increment = CLOCK * 100 / (2.0 * PeriodTable.notePeriods[note]) / options.sampleRate;
			}
			switch (Pattern.effect(cell)) {
			case 0xB:
				jumpOrder = param;
				break;
			case 0xC:
				// Volume is capped at 64.
				channel.volume = Math.min(param, 64);
				break;
			case 0xD:
				// The parameter is read as BCD: 0x16 gives 1 * 10 + 6 = 16.
				jumpRow = (param >> 4) * 10 + (param & 0x0F);
				break;
			case 0xF:
				// 32 and above set tempo, 1 to 31 set speed, and 0 changes nothing.
				if (param >= 32) {
					tempo = param;
				} else if (param > 0) {
					speed = param;
				}
				break;
			default:
				break;
			}
		}
		// Runs on the mixing thread after this row's effects, with the pre-increment count, so the
		// first row reports step 0.
		if (stepListener != null) {
			stepListener.onStep(step);
		}
		step++;
	}

	/** Clears playing and stops the track, when there is one. */
	public final void stop() {
		playing = false;
		if (output != null) {
			output.track.stop();
		}
	}
}
