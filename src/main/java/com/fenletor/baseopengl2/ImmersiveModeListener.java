/*
 * Puts back the system UI flags the decor view carried at construction whenever a visibility
 * change clears SYSTEM_UI_FLAG_FULLSCREEN, meaning the bars came back.
 */
package com.fenletor.baseopengl2;

import android.view.View;

/** Puts back the immersive full-screen flags that the decor view had when this was made. */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
	public final View decorView;
	public final int flags;

	public ImmersiveModeListener(final View decorView) {
		this.decorView = decorView;
		// Captured once, so the immersive flags must already be on the view when this is built.
		this.flags = decorView.getSystemUiVisibility();
	}

	@Override
	public final void onSystemUiVisibilityChange(final int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			decorView.setSystemUiVisibility(flags);
		}
	}
}
