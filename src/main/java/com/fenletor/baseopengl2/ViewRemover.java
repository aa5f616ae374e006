/*
 * Animation listener that detaches its view from the parent ViewGroup when an animation ends; the
 * other callbacks do nothing.
 */
package com.fenletor.baseopengl2;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

/** Remove View from its layout. */
public final class ViewRemover implements Animator.AnimatorListener {
	public final View view;

	public ViewRemover(final View view) {
		this.view = view;
	}
	
	@Override
	public final void onAnimationCancel(final Animator arg0) {
	}

	@Override
	public final void onAnimationEnd(final Animator arg0) {
		try {
			// Skips a view that is already detached, so a second removal attempt has no effect.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public final void onAnimationRepeat(final Animator arg0) {
	}

	@Override
	public final void onAnimationStart(final Animator arg0) {
	}
}
