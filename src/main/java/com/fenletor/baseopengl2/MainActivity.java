/*
 * Runs a full-screen demo that plays a tracker tune and shows captions on a schedule. onCreate
 * sets up the immersive window. After a 2000 ms delay it fills the caption list, attaches a
 * StepListener to the player, reads the raw music resource and plays the module from the first
 * registered loader that can parse it. startPlayback mixes audio on a separate thread, while
 * entries and currentStep are public state that MessageShower reads to pick the captions for the
 * current step. Pausing stops the player and joins the mixing thread, and stopping the activity
 * ends the process.
 */
package com.fenletor.baseopengl2;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenletor.introeuskal2024.R;

import audio.Player;

import common.MicroFragment;
import common.PlayerOptions;
import common.StepListener;

import loader.DefaultModuleLoader;
import loader.ModuleLoader;
import strings.StringDecoder;
import tracker.Module;

import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Log tag decoded once when the class loads; used when reading the music resource fails.
	 */
	public static String logTag = StringDecoder.decode(-44335776800966L);

	/**
	 * Points at this instance once onCreate runs; MessageShower uses it as the Context for new
	 * views and resource lookups.
	 */
	public MainActivity activity;

	public int counter = 0;

	/**
	 * One scheduled caption, keyed by the step at which MessageShower acts on it. As an inner
	 * class, each new entry copies the outer largeFont (40) as its default size at construction.
	 */
	public final class TextEntry {
		public int triggerStep;
		public String text;
		public int xPercent, yPercent;
		public boolean clearsScreen;
		public boolean fadesOut = true;
		public int fontSize = largeFont;

		/**
		 * Entry with no text that clears the screen: MessageShower fades out and removes every
		 * caption present at that step.
		 */
		public TextEntry(final int triggerStep) {
			this.triggerStep = triggerStep;
			clearsScreen = true;
		}

		public TextEntry(final int triggerStep, final String text, final int xPercent, final int yPercent,
				final boolean fadesOut, final int fontSize) {
			this.triggerStep = triggerStep;
			this.text = text;
			this.xPercent = xPercent;
			this.yPercent = yPercent;
			this.fadesOut = fadesOut;
			this.fontSize = fontSize;
		}

		/**
		 * Keeps the defaults, so the caption fades out after growing and uses largeFont.
		 */
		public TextEntry(final int triggerStep, final String text, final int xPercent, final int yPercent) {
			this.triggerStep = triggerStep;
			this.text = text;
			this.xPercent = xPercent;
			this.yPercent = yPercent;
		}

		/**
		 * Fixed row at 55 % of screen height; fadesOut is false, so the caption stays after
		 * growing until a clearing entry removes it.
		 */
		public TextEntry(final int triggerStep, final String text, final int xPercent) {
			this.triggerStep = triggerStep;
			this.text = text;
			this.xPercent = xPercent;
			this.yPercent = 55;
			fadesOut = false;
		}

	}

	/**
	 * Caption schedule, filled once after the startup delay; MessageShower scans all of it and
	 * acts on each entry whose triggerStep equals currentStep.
	 */
	public ArrayList<TextEntry> entries = new ArrayList<TextEntry>();
	
	public ArrayList<Integer> thresholds = new ArrayList<Integer>();

	/**
	 * Font sizes in dip, used as bases for entry sizes, e.g. smallFont + 16 gives 44 and smallFont
	 * - 10 gives 18.
	 */
	public int largeFont = 40;
	public int mediumFont = 35;
	public int smallFont = 28;

	public int currentStep = 0;

	public LinearLayout coverLayout;

	public Player player = new Player(new PlayerOptions());
	public Thread playerThread = null;
		
	/**
	 * Loaders tried in list order when the music loads; the static block adds one
	 * DefaultModuleLoader.
	 */
	public final static ArrayList<ModuleLoader> loaders = new ArrayList<ModuleLoader>();

	/** Start playing this tune. */
	public final synchronized void startPlayback(final Module tune) {
		// Locking the player keeps prepare and play together, and the playing check stops a second
		// call from preparing a tune over one that is already running.
		synchronized (player) {
			if (!player.playing) {
				player.module = tune;
				player.prepare();
				player.output.track.play();
				player.playing = true;
			}
		}
		// The loop mixes until player.playing turns false; an interrupt, as sent by stopPlayback,
		// makes a pass call player.stop() instead of mix().
		playerThread = new Thread(new Runnable() {
            @Override
            public final void run() {
				while (player.playing) {
					if (Thread.interrupted()) {
						player.stop();
					} else {
						player.mix();
					}
				}
			}
		});
		// Asks the scheduler to favour the mixing thread over other threads in the process.
		playerThread.setPriority(Thread.MAX_PRIORITY);
		playerThread.start();
	}
	
	/**
	 * Caption strings decoded once per activity instance.
	 */
	public String firstCaption = StringDecoder.decode(-2176377823430L);
	public String secondCaption = StringDecoder.decode(-5779855384774L);
	public String thirdCaption = StringDecoder.decode(-9903023988934L);
	public String fourthCaption = StringDecoder.decode(-20563132817606L);
	public String fifthCaption = StringDecoder.decode(-25257532072134L);
	public String sixthCaption = StringDecoder.decode(-36089439592646L);
	public String seventhCaption = StringDecoder.decode(-39899075584198L);

	/**
	 * Posts its work to the UI thread, where fragment transactions and view changes must run, so
	 * it can be called from a background thread.
	 */
	public final void showFragment(final MicroFragment fragment) {
		runOnUiThread(new Runnable() {
			public void run() {
				((RelativeLayout) MainActivity.this.findViewById(R.id.LayoutTexto)).removeAllViews();
				final FragmentTransaction fragmentTransaction = 
						MainActivity.this.getFragmentManager().beginTransaction();
				// commitAllowingStateLoss avoids the exception commit() throws after the activity
				// state is saved; the cost is that this change is lost if the activity is
				// restored.
				fragmentTransaction.replace(R.id.fragcontenedor, fragment);
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				fragmentTransaction.commitAllowingStateLoss();
			}
		});
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on for the whole run.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		activity = MainActivity.this;

		// Hides the status and navigation bars in sticky immersive mode and lays content out
		// behind them, so a swipe shows the bars only briefly.
		final int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		|View.SYSTEM_UI_FLAG_FULLSCREEN
		|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		;

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener (new ImmersiveModeListener(decorView));

		coverLayout = findViewById(R.id.LayoutTapa);
		coverLayout.setAlpha(1.0f);
		
		// The Handler is bound to the main thread's looper, so the schedule setup and music
		// loading below run on the UI thread after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Base offset for the whole schedule; each trigger step is t plus a section start
				// plus an offset, e.g. t + 88 + 4 is step 92.
				final int t = 0;
				
				thresholds.add(1);
				thresholds.add(8);
				thresholds.add(40);
				thresholds.add(66);
				thresholds.add(82);
				thresholds.add(106);
				thresholds.add(140);
				thresholds.add(150);

				entries.add(new TextEntry(t + 0 + 2, StringDecoder.decode(-42291372368070L), 30, 15));
				entries.add(new TextEntry(t + 0 + 3, StringDecoder.decode(-42394451583174L), 30, 25));

				entries.add(new TextEntry(t + 0 + 4, StringDecoder.decode(-42441696223430L), 40, 40));
				entries.add(new TextEntry(t + 0 + 5, StringDecoder.decode(-42488940863686L), 45, 55));
				entries.add(new TextEntry(t + 0 + 6, StringDecoder.decode(-42549070405830L), 50, 60));
				entries.add(new TextEntry(t + 0 + 7, StringDecoder.decode(-42647854653638L), 55, 65));

				entries.add(new TextEntry(t + 0 + 10, StringDecoder.decode(-42686509359302L), 5));
				entries.add(new TextEntry(t + 0 + 11, StringDecoder.decode(-42703689228486L), 12));
				entries.add(new TextEntry(t + 0 + 12, StringDecoder.decode(-42720869097670L), 19));
				entries.add(new TextEntry(t + 0 + 13, StringDecoder.decode(-42738048966854L), 26));
				entries.add(new TextEntry(t + 0 + 14, StringDecoder.decode(-42755228836038L), 33));
				entries.add(new TextEntry(t + 0 + 15, StringDecoder.decode(-42772408705222L), 40));
				entries.add(new TextEntry(t + 0 + 16, StringDecoder.decode(-42789588574406L), 47));
				entries.add(new TextEntry(t + 0 + 17, StringDecoder.decode(-42806768443590L), 54));
				entries.add(new TextEntry(t + 0 + 18, StringDecoder.decode(-42823948312774L), 60));

				// The only caption sized above largeFont, at 40 + 14 = 54 dip, and it stays on
				// screen because fadesOut is false.
				entries.add(new TextEntry(t + 0 + 20, StringDecoder.decode(-42841128181958L),
						40, 70, false, largeFont + 14));

				entries.add(new TextEntry(t + 52 + 0, StringDecoder.decode(-42875487920326L), 25, 5, false, smallFont));
				entries.add(new TextEntry(t + 52 + 2, StringDecoder.decode(-42905552691398L), 15, 20, false, smallFont + 16));
				entries.add(new TextEntry(t + 52 + 4, StringDecoder.decode(-42931322495174L), 20, 35, false, smallFont));
				entries.add(new TextEntry(t + 52 + 6, StringDecoder.decode(-42961387266246L), 25, 50, false, smallFont + 12));
				entries.add(new TextEntry(t + 52 + 8, StringDecoder.decode(-42978567135430L), 15, 65, false, smallFont));
				entries.add(new TextEntry(t + 52 + 9, StringDecoder.decode(-43021516808390L), 25, 80, false, smallFont + 16));

				// Clears the screen at step 64, after the block that starts at 52 ends at 61.
				entries.add(new TextEntry(t + 52 + 12));

				entries.add(new TextEntry(t + 72 + 0, StringDecoder.decode(-43055876546758L), 30, 25, true, largeFont));
				entries.add(new TextEntry(t + 72 + 4, StringDecoder.decode(-43120301056198L), 45, 5, true, mediumFont));
				entries.add(new TextEntry(t + 72 + 5, StringDecoder.decode(-43201905434822L), 10, 18, true, mediumFont));

				entries.add(new TextEntry(t + 72 + 6, StringDecoder.decode(-43244855107782L), 50, 30, true, mediumFont));
				entries.add(new TextEntry(t + 72 + 7, StringDecoder.decode(-43322164519110L), 20, 42, true, mediumFont));
				entries.add(new TextEntry(t + 72 + 8, StringDecoder.decode(-43352229290182L), 55, 55, true, mediumFont));
				entries.add(new TextEntry(t + 72 + 9, StringDecoder.decode(-43416653799622L), 15, 68, true, mediumFont));
				entries.add(new TextEntry(t + 72 + 10, StringDecoder.decode(-43463898439878L), 70, 80, true, mediumFont));

				entries.add(new TextEntry(t + 88 + 0, StringDecoder.decode(-43506848112838L), 70, 5, false, smallFont));
				entries.add(new TextEntry(t + 88 + 1, StringDecoder.decode(-43545502818502L), 70, 17, false, smallFont + 16));
				entries.add(new TextEntry(t + 88 + 4, StringDecoder.decode(-43592747458758L), 5, 35, false, smallFont + 18));
				entries.add(new TextEntry(t + 88 + 5, StringDecoder.decode(-43622812229830L), 10, 50, false, smallFont + 14));
				entries.add(new TextEntry(t + 88 + 6, StringDecoder.decode(-43644287066310L), 15, 65, false, smallFont + 10));
				entries.add(new TextEntry(t + 88 + 7, StringDecoder.decode(-43670056870086L), 10, 80, false, smallFont + 18));

				// Clears again at step 104, after the block that ends at 88 + 7 = 95.
				entries.add(new TextEntry(t + 104));

				entries.add(new TextEntry(t + 113 + 5, StringDecoder.decode(-43695826673862L), 15, 5, false, smallFont + 14));
				entries.add(new TextEntry(t + 113 + 7, StringDecoder.decode(-43725891444934L), 5, 20, false, smallFont + 16));
				entries.add(new TextEntry(t + 113 + 9, StringDecoder.decode(-43747366281414L), 10, 35, false, smallFont));
				entries.add(new TextEntry(t + 113 + 13, StringDecoder.decode(-43786020987078L), 75, 50, false, smallFont + 12));
				entries.add(new TextEntry(t + 113 + 15, StringDecoder.decode(-43828970660038L), 70, 65, false, smallFont));
				entries.add(new TextEntry(t + 113 + 17, StringDecoder.decode(-43854740463814L), 80, 80, false, smallFont + 14));

				// Third clear at step 138, after the caption at 113 + 17 = 130.
				entries.add(new TextEntry(t + 133 + 5));

				entries.add(new TextEntry(t + 133 + 11, StringDecoder.decode(-43884805234886L), 20, 10, false, smallFont - 10));
				entries.add(new TextEntry(t + 133 + 13, StringDecoder.decode(-43962114646214L), 22, 35, false, smallFont));
				entries.add(new TextEntry(t + 133 + 15, StringDecoder.decode(-44065193861318L), 20, 65, false, smallFont - 10));

				// The player gets a StepListener built on this activity before any tune is loaded.
				player.stepListener = new StepListener(activity);
				
				player.stop();

				// Load music
				try {
					final InputStream ris = getResources().openRawResource(R.raw.music);

					// Sizes the buffer from available(), treating it as the whole resource length.
					final int size = ris.available();
					final byte[] tune = new byte[size];

					try {
						// A short read ends setup with no playback instead of parsing a partial
						// tune.
						if (ris.read(tune) != size) {
							ris.close();
							return;
						}
						ris.close();
					} catch (Exception ex) {
						// A read failure is logged under logTag and also ends setup without music.
						Log.e(logTag, ex.getMessage(), ex);
						return;
					}

					// Load the tune.
					for (ModuleLoader loader : loaders) {
						// A loader that accepts the data but returns null falls through to the
						// next one, and the first non-null module is played; if none succeeds, no
						// music starts.
						if (loader.canLoad(tune)) {
							Module song = loader.load(tune);
							if (song == null) {
								continue;
							} else {
								startPlayback(song);
								break;
							}
						}
					}
				} catch (Exception ex) {
					// Any other failure, such as a missing resource or an exception from a loader,
					// is printed and leaves the activity silent.
					ex.printStackTrace();
				}		
			}
		}, 2000);
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Stops audio whenever the activity leaves the foreground; onResume does not restart it.
		stopPlayback();
	}

	@Override
	public final void onResume() {
		super.onResume();
	}

	@Override
	public final void onStop() {
		super.onStop();
		System.gc();
		// Leaving the activity ends the whole process, so a later launch starts again from
		// onCreate with a new player.
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Works whether or not playback started: the player is checked for null, and the thread is
	 * interrupted only if it exists and is alive.
	 */
	public final void stopPlayback() {
		if (player != null) {
			player.stop();
		}
		try {
			if (playerThread != null && playerThread.isAlive()) {
				// join blocks the caller until the mixing loop exits; if the caller is interrupted
				// while waiting, the exception is ignored.
				playerThread.interrupt();
				// Wait for the thread to finish.
				playerThread.join();				
			}
		} catch (InterruptedException ex) {
		}
	}
	
	static {
		// Runs once when the class loads, so the list starts with a single DefaultModuleLoader.
		loaders.add(new DefaultModuleLoader());
	}
}
