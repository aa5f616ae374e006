package com.fenletor.baseopengl2;

import android.animation.Animator;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import common.OutlineTextView;

/**
 * Runs the second stage of a caption's animation. When the growing animation ends and the entry's
 * fadesOut flag is set, the label fades to transparent while growing to four times its size over
 * 3000 ms, and is then removed from its parent. Otherwise the label stays on screen until a
 * clearing entry removes it.
 */
public final class ScaleFadeListener implements Animator.AnimatorListener {
	public final MainActivity.TextEntry entry;
	public final OutlineTextView label;

	public ScaleFadeListener(final MainActivity.TextEntry entry, final OutlineTextView label) {
		this.entry = entry;
		this.label = label;
	}

	@Override
	public final void onAnimationCancel(final Animator arg0) {
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		if (entry.fadesOut) {
			label.animate().setDuration(3000).
			alpha(0.f).
			scaleX(4.f).
			scaleY(4.f).
			setInterpolator(new OvershootInterpolator()).setListener(new Animator.AnimatorListener() {
				@Override
				public final void onAnimationStart(Animator animation) {
				}

				@Override
				public final void onAnimationRepeat(Animator animation) {
				}

				@Override
				public final void onAnimationEnd(Animator animation) {
					try {
						// The parent check leaves alone a label that is already removed, for
						// example by a screen clear.
						if (label != null && label.getParent() != null) {
							((ViewGroup) label.getParent()).removeView(label);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public final void onAnimationCancel(Animator animation) {
				}
			});
		}
	}

	@Override
	public final void onAnimationRepeat(final Animator arg0) {
	}

	@Override
	public final void onAnimationStart(final Animator arg0) {
	}
}
