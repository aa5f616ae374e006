/*
 * Takes each played row's step from the Player thread and stores it in MainActivity.currentStep. A
 * threshold step swaps in a new MicroFragment, and a MessageShower is posted to the UI thread.
 */
package common;

import com.fenletor.baseopengl2.MainActivity;
import com.fenletor.baseopengl2.MessageShower;

/** Called by the Player, on its thread, for every row played. */
public final class StepListener {
	public final MainActivity mainActivity;

	public StepListener(final MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public final void onStep(final int step) {
		mainActivity.currentStep = step;
		if (mainActivity.thresholds.contains(step)) {
			mainActivity.showFragment(new MicroFragment());
		}
		mainActivity.runOnUiThread(new MessageShower(this));
	}
}
