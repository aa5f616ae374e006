/*
 * Turns the current step into on-screen captions. Each run scans every schedule entry in the
 * activity. For each entry whose trigger step equals currentStep, it either fades out all captions
 * in the text layout or adds a new outlined caption, placed as a percentage of the screen size and
 * animated in. ScaleFadeListener and ViewRemover handle the later animation stages and removal.
 */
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

	@Override
	public final void run() {
		// The list is neither sorted nor indexed, so every run walks all of it, and several
		// entries with the same step would all fire.
		for (int i = 0; i < host.mainActivity.entries.size(); i ++) {
			if (host.mainActivity.currentStep == host.mainActivity.entries.get(i).triggerStep) {
				final MainActivity.TextEntry entry = host.mainActivity.entries.get(i);

				// An entry with no text and no clearing flag does nothing.
				if (Utils.isNotEmpty(entry.text) || entry.clearsScreen) {
					final RelativeLayout textLayout = host.mainActivity.findViewById(R.id.LayoutTexto);
					// Raises the text layout above its sibling views so the captions stay visible.
					textLayout.bringToFront();

					if (entry.clearsScreen) {
						// All items shrink and fade out
						for (int a = 0; a < textLayout.getChildCount(); a ++) {
							final View child = textLayout.getChildAt(a);
							// Each child fades and shrinks over 1000 ms, starting 500 ms after the
							// previous one (child 2 starts at 1000 ms). ViewRemover detaches it
							// only when its animation ends, so the indices stay valid during this
							// loop.
							child.animate().setDuration(1000).
							alpha(0.f).
							scaleX(0.7f).
							scaleY(0.7f).
							setStartDelay(a * 500).
							setInterpolator(new OvershootInterpolator()).
							setListener(new ViewRemover(child));
						}
					} else {
						// New text
						final OutlineTextView caption = new OutlineTextView(host.mainActivity.activity);
						caption.setPadding(100, 100, 100, 100);
						caption.setOutlineColor(Color.parseColor(StringDecoder.decode(-44267057324230L)));
						// Outline width in dp: 10, or 5 when the screen_type string resource is
						// "phone".
						int outline = 10;

						if (host.mainActivity.activity.getString(R.string.screen_type).
								contentEquals("phone"))
							outline = 5;
						caption.setOutlineSize(Utils.dpToPx(host.mainActivity.activity, outline));

						final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						caption.setLayoutParams(params);

						// Stays 0 if the display metrics lookup fails, which puts the caption at
						// the left edge minus its offset.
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

						// Converts percent to pixels, e.g. xPercent 30 on a 1080 px wide screen
						// gives 324.
						final int pointX = entry.xPercent * screenWidth / 100;
						final int pointY = entry.yPercent * screenHeight / 100;

						// Shifts left by 5 dp per character as a rough centring, so 8 characters
						// move it 40 dp, and shifts up by 30 dp.
						caption.setX(pointX	- Utils.dpToPx(host.mainActivity.activity, entry.text.length() * 10 / 2)); 
						caption.setY(pointY	- Utils.dpToPx(host.mainActivity.activity, 30));

						caption.setTextSize(TypedValue.COMPLEX_UNIT_DIP, entry.fontSize);
						caption.setText(entry.text);
						
						caption.setTextColor(Color.parseColor(StringDecoder.decode(-44301417062598L)));

						// Animation
						caption.setAlpha(0);
						// Starts invisible at a fifth of its size; the animations below grow it to
						// twice its size with overshoot, then ScaleFadeListener decides whether it
						// fades away.
						caption.setScaleX(0.2f);
						caption.setScaleY(0.2f);

						textLayout.addView(caption);

						caption.animate().alpha(1.0f).setDuration(1000);

						final Animation shake = AnimationUtils.loadAnimation(host.mainActivity.activity, R.anim.shake_small);
						caption.startAnimation(shake);

						caption.animate().setDuration(3000).
						scaleX(2.f).
						scaleY(2.f).
						setInterpolator(new OvershootInterpolator()).setListener(new ScaleFadeListener(entry, caption));
					}
				}
			}
		}
	}
}
