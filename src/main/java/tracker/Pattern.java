package tracker;

public final class Pattern {
	public final long[][] cells;

	/**
	 * Every row gets 64 cells, whatever the module's channel count.
	 */
	public Pattern(final int rows) {
		cells = new long[rows][64];
	}
	
	public final long getCell(final int row, final int column) {
		return cells[row][column];
	}

	public final void setCell(final int row, final int column, final long value) {
		cells[row][column] = value;
	}
}
