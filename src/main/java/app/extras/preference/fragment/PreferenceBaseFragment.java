package app.extras.preference.fragment;

import android.preference.PreferenceFragment;

/**
 * Base of the app's preference screens; they keep their values in the default preferences.
 */
public class PreferenceBaseFragment extends PreferenceFragment {
}
