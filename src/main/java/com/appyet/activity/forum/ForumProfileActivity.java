package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.common.enums.DisplayMode;
import app.forum.ForumTopicFragment;

/**
 * A user's topics: those started, replied to or taken part in, one list at a time.
 */
public class ForumProfileActivity extends ForumSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_profile);
		final int[] buttons = {R.id.mode_started, R.id.mode_replied, R.id.mode_participated};
		final DisplayMode[] modes = {DisplayMode.StartedBy, DisplayMode.RepliedBy, DisplayMode.Participated};
		for (int i = 0; i < buttons.length; i++) {
			final DisplayMode mode = modes[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopics(mode);
				}
			});
		}
		showTopics(DisplayMode.StartedBy);
	}

	public void showTopics(DisplayMode mode) {
		Fragment fragment = new ForumTopicFragment();
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
		args.putString("ARG_USER_NAME", getIntent().getStringExtra("ARG_USER_NAME"));
		args.putString("ARG_USER_ID", getIntent().getStringExtra("ARG_USER_ID"));
		args.putSerializable("ARG_DISPLAY_MODE", mode);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}
}
