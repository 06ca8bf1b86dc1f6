/*
 * Turns each member from getMembers into a row of user name and avatar URL with a null subtitle,
 * so ForumListActivity hides that line.
 */
package com.appyet.activity.forum;

import java.util.ArrayList;
import java.util.List;

import app.data.forum.ForumSession;

/**
 * The forum's members.
 */
public class ForumPeopleActivity extends ForumListActivity {

	@Override
	public List<String[]> load() throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		for (ForumSession.User user : appContext.forumManager.getMembers(moduleId).data) {
			rows.add(new String[]{user.userName, null, user.avatarUrl});
		}
		return rows;
	}
}
