package com.fenletor.baseopengl2;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenletor.introeuskal2024.R;

import common.OutlineTextView;
import common.StepListener;
import common.Utils;
import strings.StringDecoder;

/** Show text as the steps advance. */
public final class MessageShower implements Runnable {
	public final StepListener host;
	
	public MessageShower(final StepListener host) {
		this.host = host;
	}

	/**
	 * Shows every entry whose triggerStep equals the current step; several entries may share one
	 * step.
	 */
	@Override
	public final void run() {
		for (int i = 0; i < host.mainActivity.entries.size(); i ++) {
			if (host.mainActivity.currentStep == host.mainActivity.entries.get(i).triggerStep) {
				final MainActivity.TextEntry entry = host.mainActivity.entries.get(i);

				// Entries without text are skipped unless they clear the screen.
				if (Utils.isNotEmpty(entry.text) || entry.clearsScreen) {
					final RelativeLayout layoutT = (RelativeLayout) host.mainActivity.findViewById(R.id.LayoutTexto);
					layoutT.bringToFront();

					if (entry.clearsScreen) {
						// All items shrink and fade out
						for (int a = 0; a < layoutT.getChildCount(); a ++) {
							final View v2 = layoutT.getChildAt(a);
							// Each child starts 500 ms after the previous one, so with 4 children
							// the last ends about 2500 ms later; ViewRemover then detaches it.
							v2.animate().setDuration(1000).
							alpha(0.f).
							scaleX(0.7f).
							scaleY(0.7f).
							setStartDelay(a * 500).
							setInterpolator(new OvershootInterpolator()).
							setListener(new ViewRemover(v2));
						}
					} else {
						// New text
						final OutlineTextView tt = new OutlineTextView(host.mainActivity.activity);
						tt.setPadding(100, 100, 100, 100);
						tt.setOutlineColor(Color.parseColor(StringDecoder.decode(-44267057324230L)));
						int outline = 10;

						// Phone screens get a 5 dp outline instead of 10 dp.
						if (host.mainActivity.activity.getString(R.string.screen_type).
								contentEquals("phone"))
							outline = 5;
						tt.setOutlineSize(Utils.dpToPx(host.mainActivity.activity, outline));

						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						tt.setLayoutParams(params);

						int screenWidth = 0;

						try {
							screenWidth = host.mainActivity.activity.getResources().getDisplayMetrics().widthPixels;
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						int screenHeight = 0;

						try {
							screenHeight = host.mainActivity.activity.getResources().getDisplayMetrics().heightPixels;
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// Percent of screen size: xPercent 30 on a 1080 px wide screen gives 324
						// px. If the metrics fail, the size stays 0 and the caption lands near the
						// top-left.
						final int divisionsW = entry.xPercent * screenWidth / 100;
						final int divisionsH = entry.yPercent * screenHeight / 100;

						// Shifts left by 5 dp per character and up by 30 dp, roughly centring the
						// text on the point.
						tt.setX(divisionsW	- Utils.dpToPx(host.mainActivity.activity, entry.text.length() * 10 / 2)); 
						tt.setY(divisionsH	- Utils.dpToPx(host.mainActivity.activity, 30));

						tt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, entry.fontSize);
						tt.setText(entry.text);
						
						tt.setTextColor(Color.parseColor(StringDecoder.decode(-44301417062598L)));

						// Animation
						tt.setAlpha(0);
						tt.setScaleX(0.2f);
						tt.setScaleY(0.2f);

						layoutT.addView(tt);

						tt.animate().alpha(1.0f).setDuration(1000);

						final Animation shake = AnimationUtils.loadAnimation(host.mainActivity.activity, R.anim.shake_small);
						tt.startAnimation(shake);

						// When this grow to 2x ends, ScaleFadeListener fades the caption out or
						// leaves it.
						tt.animate().setDuration(3000).
						scaleX(2.f).
						scaleY(2.f).
						setInterpolator(new OvershootInterpolator()).setListener(new ScaleFadeListener(entry, tt));
					}
				}
			}
		}
	}
}
