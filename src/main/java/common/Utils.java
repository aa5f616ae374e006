/*
 * Static helpers for a null-or-empty string test, dp-to-pixel conversion through the display
 * metrics, and integer clamping.
 */
package common;

import android.content.Context;
import android.util.TypedValue;

public final class Utils {
	public static boolean isNotEmpty(final String text) {
		return text != null && !text.isEmpty();
	}

	/** Converts density-independent pixels to whole pixels. */
	public static int dpToPx(final Context context, final int dp) {
		// Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, which gives 8.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int clamp(final int value, final int min, final int max) {
		// For example clamp(40000, -32768, 32767) is 32767; when min exceeds max the result is
		// min.
		return Math.max(min, Math.min(max, value));
	}
}
