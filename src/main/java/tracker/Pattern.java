/*
 * Stores a pattern as rows of 64 long cells. Each cell packs note, sample, effect and parameter
 * into its low four bytes, and the static getters extract each byte.
 */
package tracker;

public final class Pattern {
	public final long[][] cells;

	public Pattern(final int rows) {
		cells = new long[rows][64];
	}
	
	public final long getCell(final int row, final int column) {
		return cells[row][column];
	}

	public final void setCell(final int row, final int column, final long value) {
		cells[row][column] = value;
	}

	/** Packs a cell: note index, sample number, effect and its parameter, a byte each. */
	public static long pack(final int note, final int sample, final int effect, final int param) {
		// Each argument must fit in 0 to 255, or its bits spill into the next field; pack(1, 2, 3,
		// 4) gives 0x01020304.
		return ((long) note << 24) | (sample << 16) | (effect << 8) | param;
	}

	public static int note(final long cell) {
		return (int) (cell >>> 24) & 0xFF;
	}

	public static int sample(final long cell) {
		return (int) (cell >>> 16) & 0xFF;
	}

	public static int effect(final long cell) {
		return (int) (cell >>> 8) & 0xFF;
	}

	public static int param(final long cell) {
		return (int) cell & 0xFF;
	}
}
