/*
 * Draws the text twice per onDraw: first as a stroke of outlineSize in outlineColor, then as a
 * fill in the saved colours on top. Each colour swap goes through setTextColor, which requests a
 * redraw. The drawingOutline flag makes invalidate drop those requests during the swap, so drawing
 * does not schedule itself again.
 */
package common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/** TextView that draws a stroke of outlineSize pixels in outlineColor under its text's fill. */
public final class OutlineTextView extends TextView {
	public int outlineColor;
	public int outlineSize;

	/** Set while onDraw swaps colours, so that the swap does not ask for another draw. */
	private boolean drawingOutline;

	public OutlineTextView(final Context context) {
		super(context);
	}

	public final void setOutlineColor(final int color) {
		outlineColor = color;
		invalidate();
	}

	public final void setOutlineSize(final int px) {
		outlineSize = px;
		invalidate();
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// Kept as the whole ColorStateList so state-dependent colours come back intact.
		final ColorStateList fill = getTextColors();
		final Paint paint = getPaint();
		drawingOutline = true;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outlineSize);
		setTextColor(outlineColor);
		super.onDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		setTextColor(fill);
		// Cleared only after setTextColor(fill), so the restore is also swallowed by invalidate.
		drawingOutline = false;
		super.onDraw(canvas);
	}

	@Override
	public final void invalidate() {
		if (!drawingOutline) {
			super.invalidate();
		}
	}
}
