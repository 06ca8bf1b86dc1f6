/*
 * Puts a ForumConversationFragment into fragment_host's container and passes on the module id from
 * its own intent. Each conversation the fragment reports is turned into a ForumMessageActivity
 * start that carries the module and conversation ids. Results of screens started through this
 * activity go back to whichever fragment then fills the container.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.helper.ThemeHelper;
import app.forum.ForumConversationFragment;

/**
 * Hosts the conversation list; a selected conversation opens its messages.
 */
public class ForumConversationActivity extends AppCompatActivity
		implements ForumConversationFragment.OnConversationSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.apply(this);
		setContentView(R.layout.fragment_host);
		// Only a fresh start adds the fragment, because after recreation the fragment manager
		// restores the old one and a second would be stacked on top.
		if (savedInstanceState == null) {
			Fragment fragment = new ForumConversationFragment();
			Bundle args = new Bundle();
			// A missing extra becomes module 0, which the fragment then receives as its module.
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		Intent intent = new Intent(this, ForumMessageActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_CONVERSATION_ID", conversationId);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts the new-conversation screen through this activity (request 8).
		getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.onActivityResult(requestCode, resultCode, data);
	}
}
