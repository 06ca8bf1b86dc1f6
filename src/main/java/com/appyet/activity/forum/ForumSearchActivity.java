/*
 * Shows a ForumTopicFragment in fragment_container and swaps in a ForumThreadFragment when a topic
 * is picked. getLayoutId and getFirstMode are the hooks ForumProfileActivity overrides, and any
 * layout used must contain fragment_container. showTopics copies the module, query and user extras
 * into each new fragment, so every mode of one screen works on the same user and query.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.common.enums.DisplayMode;
import app.core.helper.ThemeHelper;
import app.forum.ForumThreadFragment;
import app.forum.ForumTopicFragment;

/**
 * Lists the topics that match ARG_SEARCH_QUERY; a result opens the thread screen.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {

	public int getLayoutId() {
		return R.layout.fragment_host;
	}

	public DisplayMode getFirstMode() {
		return DisplayMode.Search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		setContentView(getLayoutId());
		// Skipped on recreation, where the fragment manager restores the shown fragment and its
		// back stack.
		if (savedInstanceState == null) {
			showTopics(getFirstMode());
		}
	}

	/**
	 * Shows the topics of the mode, for the module, query and user the intent names.
	 */
	public void showTopics(DisplayMode mode) {
		Fragment fragment = new ForumTopicFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		args.putString("ARG_SEARCH_QUERY", getIntent().getStringExtra("ARG_SEARCH_QUERY"));
		args.putString("ARG_USER_NAME", getIntent().getStringExtra("ARG_USER_NAME"));
		args.putString("ARG_USER_ID", getIntent().getStringExtra("ARG_USER_ID"));
		args.putSerializable("ARG_DISPLAY_MODE", mode);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		// The thread is added to the back stack, so Back returns from it to the topic list.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, ForumThreadFragment.newInstance(moduleId, forumId, topicId))
				.addToBackStack(null).commit();
	}
}
