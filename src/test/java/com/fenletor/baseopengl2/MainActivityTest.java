/*
 * Launches MainActivity under Robolectric and checks its window setup, the restoring of immersive
 * flags, playback of the bundled tune, and how steps delivered through StepListener place, fade,
 * clear and swap captions and scenes. The choreographer is paused and the main looper advanced in
 * 16 ms slices, so animations and posted work run only as simulated time passes. Caption tests
 * stop the tune first and call onStep from their own thread, so only the steps they choose arrive.
 */
package com.fenletor.baseopengl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenletor.introeuskal2024.R;

import common.MicroFragment;
import common.OutlineTextView;
import common.StepListener;
import common.Utils;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The decor view is expected to carry exactly these flags and no others.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
	}

	/** Lets the clock run, a frame at a time as on a device. */
	private static void idle(final long millis) {
		for (long t = 0; t < millis; t += 16) {
			// The last slice is shortened so the total matches: idle(20) runs 16 ms, then 4 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - t)));
		}
	}

	/** Launched, set up, with the bundled tune's playback stopped and its posts run. */
	private static MainActivity setUpQuietly() {
		// Frames wait for the clock instead of advancing it, so animations take their time.
		ShadowChoreographer.setPaused(true);
		final MainActivity activity = launch().get();
		idle(2000);
		// Stopping, then idling 20 ms, lets work posted by steps already played run before the
		// caption layer is emptied.
		activity.stopPlayback();
		idle(20);
		((ViewGroup) activity.findViewById(R.id.LayoutTexto)).removeAllViews();
		return activity;
	}

	/** Calls onStep on a thread of its own, as the Player does, then runs what it posted. */
	private static void step(final StepListener listener, final int step) throws InterruptedException {
		final Thread thread = new Thread(() -> listener.onStep(step));
		thread.start();
		// join makes onStep's writes and posts complete before the looper is idled.
		thread.join();
		// The posts wait for the next frame, behind the layout's sync barrier.
		idle(20);
	}

	@Test
	public void launchesFullScreenWithCoverAndLayout() {
		final MainActivity activity = launch().get();
		final Window window = activity.getWindow();
		final int flags = window.getAttributes().flags;
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(IMMERSIVE, window.getDecorView().getSystemUiVisibility());
		assertEquals(1f, activity.coverLayout.getAlpha(), 0f);
		final ViewGroup root = (ViewGroup) activity.findViewById(R.id.fragcontenedor).getParent();
		// Children in drawing order: the fragment slot, then the cover above it, then the caption
		// layer on top.
		assertEquals(3, root.getChildCount());
		assertEquals(R.id.fragcontenedor, root.getChildAt(0).getId());
		assertSame(activity.coverLayout, root.getChildAt(1));
		assertEquals(R.id.LayoutTexto, root.getChildAt(2).getId());
	}

	@Test
	public void immersiveFlagsComeBackWhenTheBarsShow() {
		final View decor = launch().get().getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		// With the bars shown and the change dispatched, the visibility listener must restore the
		// full set.
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	@Test
	public void playsTheBundledTuneUntilPaused() throws InterruptedException {
		final AtomicBoolean sound = new AtomicBoolean();
		// Any nonzero byte counts as audible output.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			for (final byte b : data) {
				if (b != 0) {
					sound.set(true);
				}
			}
		});
		final ActivityController<MainActivity> controller = launch();
		final MainActivity activity = controller.get();
		idle(2000);
		assertEquals(4, activity.player.module.channels);
		assertEquals(3, activity.player.module.orderCount);
		assertTrue(activity.player.playing);
		// The steps reach MainActivity through the StepListener that the setup hands the player.
		for (int i = 0; i < 250 && !(sound.get() && activity.currentStep > 0); i++) {
			Thread.sleep(20);
		}
		assertTrue(sound.get());
		// Pausing must clear playing and let the player thread end.
		controller.pause();
		assertFalse(activity.player.playing);
		assertFalse(activity.playerThread.isAlive());
		assertTrue(activity.currentStep > 0);
	}

	@Test
	public void stepsShowFadeClearAndSwapScenes() throws InterruptedException {
		final MainActivity activity = setUpQuietly();
		final StepListener listener = new StepListener(activity);
		final RelativeLayout texto = (RelativeLayout) activity.findViewById(R.id.LayoutTexto);
		final MainActivity.TextEntry first = activity.entries.get(0);

		step(listener, first.triggerStep);
		assertEquals(1, texto.getChildCount());
		final OutlineTextView caption = (OutlineTextView) texto.getChildAt(0);
		final int width = activity.getResources().getDisplayMetrics().widthPixels;
		final int height = activity.getResources().getDisplayMetrics().heightPixels;
		assertEquals(first.text, caption.getText().toString());
		// Position is xPercent of the width minus 5 dp per character, so xPercent 50 on 480 px
		// with 4 characters at density 1 gives 240 - 20 = 220. The y position subtracts a flat 30
		// dp.
		assertEquals(first.xPercent * width / 100 - Utils.dpToPx(activity, first.text.length() * 5), caption.getX(), 0f);
		assertEquals(first.yPercent * height / 100 - Utils.dpToPx(activity, 30), caption.getY(), 0f);
		// A half-pixel tolerance covers the rounding of the dp conversion.
		assertEquals(Utils.dpToPx(activity, first.fontSize), caption.getTextSize(), 0.5f);
		assertEquals(Utils.dpToPx(activity, 5), caption.outlineSize);

		// Steps 10 to 18 stay on screen; step 2's caption fades out and is detached.
		for (int s = 10; s <= 18; s++) {
			step(listener, s);
		}
		// 7 s is long enough for step 2's caption to fade and be detached while the nine later
		// ones remain.
		idle(7000);
		assertEquals(9, texto.getChildCount());
		assertTrue(caption.getParent() == null);

		// Step 64 clears the layer; 1000 + 8 * 500 + 500 = 5500 ms are allowed for all nine
		// captions to go.
		step(listener, 64);
		idle(1000 + 8 * 500 + 500);
		assertEquals(0, texto.getChildCount());

		step(listener, 20);
		final Fragment before = activity.getFragmentManager().findFragmentById(R.id.fragcontenedor);
		// Step 66 must swap in a fresh MicroFragment instance.
		step(listener, 66);
		final Fragment scene = activity.getFragmentManager().findFragmentById(R.id.fragcontenedor);
		assertTrue(scene instanceof MicroFragment);
		assertNotSame(before, scene);
		assertEquals(0, texto.getChildCount());
		assertEquals(66, activity.currentStep);

		// An entry without text that does not clear shows nothing.
		activity.entries.add(activity.new TextEntry(300, "", 10, 10));
		step(listener, 300);
		assertEquals(0, texto.getChildCount());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletsGetTheWiderOutline() throws InterruptedException {
		final MainActivity activity = setUpQuietly();
		step(new StepListener(activity), 2);
		final RelativeLayout texto = (RelativeLayout) activity.findViewById(R.id.LayoutTexto);
		assertEquals(Utils.dpToPx(activity, 10), ((OutlineTextView) texto.getChildAt(0)).outlineSize);
	}
}

