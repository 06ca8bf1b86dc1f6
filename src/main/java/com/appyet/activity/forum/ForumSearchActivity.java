package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.common.enums.DisplayMode;
import app.forum.ForumThreadFragment;
import app.forum.ForumTopicFragment;

/**
 * Lists the topics that match ARG_SEARCH_QUERY; a result opens the thread screen.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		if (savedInstanceState == null) {
			Fragment fragment = new ForumTopicFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			args.putString("ARG_SEARCH_QUERY", getIntent().getStringExtra("ARG_SEARCH_QUERY"));
			args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Search);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, ForumThreadFragment.newInstance(moduleId, forumId, topicId))
				.addToBackStack(null).commit();
	}
}
