/*
 * Three-field form whose recipients, subject and message reach newConversation in that order;
 * success finishes the screen with result code 1.
 */
package com.appyet.activity.forum;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.ActionResult;

/**
 * Starts a conversation with the given recipients (names separated by commas).
 */
public class ForumNewConversationActivity extends ForumFormActivity {

	@Override
	public int getLayoutId() {
		return R.layout.forum_new_conversation;
	}

	@Override
	public int[] getFieldIds() {
		return new int[]{R.id.recipients, R.id.subject, R.id.message};
	}

	@Override
	public int getResultCode() {
		return 1;
	}

	@Override
	public ActionResult submit(String[] values) throws Exception {
		return appContext.forumManager.newConversation(moduleId, values[0], values[1], values[2]);
	}
}
