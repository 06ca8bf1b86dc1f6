package app.core.callback;

import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;

/**
 * Lets the visible forum host take the back key: it pops the host's own back stack first.
 */
public class VisibleFragmentHandler {
	public final MainActivity activity;
	public final Fragment fragment;

	public VisibleFragmentHandler(MainActivity activity, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	/**
	 * Returns true when the host popped an entry of its back stack.
	 */
	public boolean onBackPressed() {
		if (fragment.isAdded() && fragment.isVisible()
				&& fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
			fragment.getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}
}
