/*
 * Applies the theme, then puts a ForumStatisticsFragment, given the intent's module id or 0, into
 * fragment_host's container. This happens only when there is no saved state, since a recreated
 * activity already has the restored fragment.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.helper.ThemeHelper;
import app.forum.ForumStatisticsFragment;

/**
 * Hosts the forum statistics.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		setContentView(R.layout.fragment_host);
		if (savedInstanceState == null) {
			Fragment fragment = new ForumStatisticsFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}
}
