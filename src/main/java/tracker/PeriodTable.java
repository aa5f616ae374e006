package tracker;

public final class PeriodTable {
	/** Periods in steps of 1/96 of an octave. */
	public static final int[] periods = new int[12 * 8 * 8 + 8];
	/** Every eighth entry of the periods table. */
	public static final int[] notePeriods = new int[12 * 8 + 1];
	/** Notes thresholds: every eighth entry of the periods table, offset by four. */
	public static final int[] noteThresholds = new int[12 * 8 + 1];

	// Calculate the tables
	static {
		for (int i = 0; i < periods.length; i++) {
			// Step i = 296 (12*24+8) gives exactly 42800; each 96 steps further halves the period,
			// and each 96 steps back doubles it.
			periods[i] = (int) Math.round(42800 * Math.pow(2, (12 * 24 + 8 - i) / (12.0 * 8.0)));
		}

		for (int i = 0 ; i < notePeriods.length ; i++) {
			notePeriods[i] = periods[i * 8];
		}
		
		for (int i = 0 ; i < noteThresholds.length ; i++) {
			noteThresholds[i] = periods[i * 8 + 4];
		}
	}

    /**
     * Returns the index of the first note threshold that is not above the period, using binary search.
     *
     * @param period the sample period
     * @return A number between 0 and 96. 0 for a period of 0.
     */
    public static int findNoteIndex(int period) {
        // A period of 0 returns 0 without searching.
        if (period == 0) {
            return 0;
        }
        // Binary search for the note index.
        int first = 0;
        int last = PeriodTable.noteThresholds.length - 1;
        // Thresholds fall as the index rises, so this finds the lowest index at or below the
        // period; a period below all of them gives 96.
        while (last > first) {
            int middle = (first + last) / 2;
            if (PeriodTable.noteThresholds[middle] <= period) {
                last = middle;
            } else {
                first = middle + 1;
            }
        }
        return first;
    }
}
