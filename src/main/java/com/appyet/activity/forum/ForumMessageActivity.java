package com.appyet.activity.forum;

import java.util.ArrayList;
import java.util.List;

import app.core.data.forum.ForumConversationItem;
import app.core.util.DateFormatter;

/**
 * The signed-in user's private messages, or one conversation's messages when started with
 * ARG_CONVERSATION_ID: subject, then sender and date.
 */
public class ForumMessageActivity extends ForumListActivity {

	@Override
	public List<String[]> load() throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (ForumConversationItem message : appContext.forumManager.getMessages(moduleId,
				getIntent().getStringExtra("ARG_CONVERSATION_ID"))) {
			rows.add(new String[]{message.title,
					message.author + " · " + DateFormatter.format(this, message.date, null), null});
		}
		return rows;
	}
}
