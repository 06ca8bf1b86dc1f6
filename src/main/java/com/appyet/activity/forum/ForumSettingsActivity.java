/*
 * Puts a ForumSettingsFragment, given the intent's module id or 0, into fragment_host's container
 * only on a fresh start. The platform fragment manager is used because that fragment is an
 * android.app.Fragment.
 */
package com.appyet.activity.forum;

import android.app.Fragment;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.forum.ForumSettingsFragment;

/**
 * Hosts the forum module's settings.
 */
public class ForumSettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		if (savedInstanceState == null) {
			Fragment fragment = new ForumSettingsFragment();
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}
}
