package com.fenletor.baseopengl2;

import android.view.View;

/** Puts MainActivity's immersive full-screen flags back when the system bars come back. */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
	public static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	public final View decorView;

	public ImmersiveModeListener(final View decorView) {
		this.decorView = decorView;
	}

	@Override
	public final void onSystemUiVisibilityChange(final int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			decorView.setSystemUiVisibility(FLAGS);
		}
	}
}
