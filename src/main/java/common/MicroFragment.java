package common;

import android.app.Fragment;

/** The scene that MainActivity.showFragment swaps in; it adds no view of its own. */
public class MicroFragment extends Fragment {
}
