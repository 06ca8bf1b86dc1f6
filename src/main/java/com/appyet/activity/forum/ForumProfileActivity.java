/*
 * Reuses ForumSearchActivity with the profile layout, so the first list shows StartedBy topics for
 * the user in the intent. Three buttons each swap in a fresh topic fragment for their mode.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.common.enums.DisplayMode;

/**
 * A user's topics: those started, replied to or taken part in, one list at a time.
 */
public class ForumProfileActivity extends ForumSearchActivity {

	@Override
	public int getLayoutId() {
		return R.layout.forum_profile;
	}

	@Override
	public DisplayMode getFirstMode() {
		return DisplayMode.StartedBy;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int[] buttons = {R.id.mode_started, R.id.mode_replied, R.id.mode_participated};
		final DisplayMode[] modes = {DisplayMode.StartedBy, DisplayMode.RepliedBy, DisplayMode.Participated};
		for (int i = 0; i < buttons.length; i++) {
			// Copied into a final local so each listener keeps its own mode rather than reading
			// the changing loop index.
			final DisplayMode mode = modes[i];
			findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTopics(mode);
				}
			});
		}
	}
}
