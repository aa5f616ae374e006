/*
 * Runs the intro as a program on Robolectric's main looper. The audio listener sleeps inside each
 * track write to keep the player about 100 ms ahead of the wall clock. The loop advances the
 * looper 16 ms per real 16 ms and watches the activity's fragment slot and caption layer. It stops
 * when playback ends or currentStep reaches LAST_STEP.
 */
package com.fenletor.baseopengl2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletor.introeuskal2024.R;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start, not a test: Robolectric is the host here. It launches MainActivity as Android does,
 * lets the 2 s setup run, plays the tune with its audio paced in real time, prints each caption's
 * step and text as it appears and each scene swap, and ends by pausing the activity.
 * Run with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final int LAST_STEP = 160;

	private long framesWritten;
	private long playStart;

	@Test
	public void start() throws InterruptedException {
		// Robolectric's AudioTrack does not block: each write waits until its audio is due.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// The first write marks time zero for the pacing.
			if (framesWritten == 0) {
				playStart = System.nanoTime();
			}
			framesWritten += data.length / 2;
			// Two bytes per mono frame. ahead is milliseconds of audio written minus milliseconds
			// elapsed: 88200 frames at 44100 Hz after 1500 ms gives 500, a 400 ms sleep.
			final long ahead = framesWritten * 1000 / track.getSampleRate() - (System.nanoTime() - playStart) / 1000000;
			try {
				// Sleeping here blocks the player thread's write, as a real streaming track would.
				Thread.sleep(Math.max(0, ahead - 100));
			} catch (InterruptedException ex) {
				// Restores the interrupt flag that the catch cleared.
				Thread.currentThread().interrupt();
			}
		});
		// The main looper's clock follows the wall clock, a frame at a time.
		ShadowChoreographer.setPaused(true);

		final ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
		final MainActivity activity = controller.get();
		final ViewGroup texto = (ViewGroup) activity.findViewById(R.id.LayoutTexto);
		// Identity-based, so each caption view prints once even when two views hold equal text.
		final Set<View> shown = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
		Fragment scene = null;
		// 125 frames of 16 ms, about 2 s, let the setup delay run out.
		for (int t = 0; t < 2000; t += 16) {
			frame();
		}
		System.out.println("tune loaded: " + (activity.player.module != null) + ", playing: " + activity.player.playing);
		while (activity.player.playing && activity.currentStep < LAST_STEP) {
			frame();
			final Fragment now = activity.getFragmentManager().findFragmentById(R.id.fragcontenedor);
			// Compares references, so every fragment instance swapped in counts as a new scene.
			if (now != scene) {
				scene = now;
				System.out.println("step " + activity.currentStep + ": scene swap, " + now.getClass().getSimpleName());
			}
			for (int i = 0; i < texto.getChildCount(); i++) {
				final View child = texto.getChildAt(i);
				if (shown.add(child)) {
					final String text = ((TextView) child).getText().toString();
					for (final MainActivity.TextEntry entry : activity.entries) {
						// Prints every entry whose text matches, with that entry's trigger step.
						if (text.equals(entry.text)) {
							System.out.println("step " + entry.triggerStep + ": caption " + text);
						}
					}
				}
			}
		}
		controller.pause();
		System.out.println("paused at step " + activity.currentStep + ", playing: " + activity.player.playing);
	}

	/**
	 * Sleeping first keeps the looper's clock in step with real time, so the paced audio and the
	 * UI stay aligned.
	 */
	private static void frame() throws InterruptedException {
		Thread.sleep(16);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}
}
