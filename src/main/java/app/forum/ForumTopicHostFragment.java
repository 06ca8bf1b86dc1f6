/*
 * Hosts a forum topic list as a child fragment. onCreateView reads the module id and display mode
 * from the host's arguments. After the activity is created, a posted task adds a
 * ForumTopicFragment carrying those same values, unless a child with that tag already exists.
 * Whenever its menu becomes visible, including on every resume, it registers itself with
 * MainActivity as the visible fragment.
 */
package app.forum;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.callback.VisibleFragmentHandler;
import app.core.common.enums.DisplayMode;

public class ForumTopicHostFragment extends Fragment {

	public ApplicationContext appContext;

	public long moduleId;
	public DisplayMode displayMode;

	public static long getModuleId(ForumTopicHostFragment f) {
		return f.moduleId;
	}

	public static DisplayMode getDisplayMode(ForumTopicHostFragment f) {
		return f.displayMode;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A zero delay still runs the child transaction on a later pass of the main loop rather
		// than inside this lifecycle callback. The isAdded check drops the work if the host was
		// detached in the meantime.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				// The tag lookup stops a second child being added when the child manager already
				// holds one, for instance when the host's view is recreated.
				if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") == null) {
					ForumTopicFragment f = new ForumTopicFragment();
					Bundle args = new Bundle();
					args.putLong("ARG_MODULE_ID", getModuleId(ForumTopicHostFragment.this));
					args.putSerializable("ARG_DISPLAY_MODE", getDisplayMode(ForumTopicHostFragment.this));
					f.setArguments(args);
					f.setRetainInstance(true);
					FragmentTransaction ft = getChildFragmentManager().beginTransaction();
					ft.replace(R.id.forum_topic_root_frame, f, "ForumTopicFragment");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.commit();
				}
			}
		}, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// onCreateView runs before onActivityCreated, so these fields are already set when the
		// posted task reads them through the static getters.
		moduleId = args.getLong("ARG_MODULE_ID");
		displayMode = (DisplayMode) args.getSerializable("ARG_DISPLAY_MODE");
		return inflater.inflate(R.layout.forum_topic_root, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
	}

	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
		if (visible && getActivity() instanceof MainActivity) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.setVisibleFragmentHandler(new VisibleFragmentHandler(activity, this));
			}
		}
	}
}
