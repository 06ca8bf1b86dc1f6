/*
 * Keeps each module's forum user name and password in the private forum_accounts preferences file,
 * under FORUM_EMAIL_ or FORUM_PASSWORD_ plus session.moduleId. Writes use commit, so a value is on
 * disk before the setter returns.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.forum.ForumSession;

/**
 * The forum credentials kept per module; null removes them.
 */
public class Preferences {
	public final SharedPreferences prefs;

	public Preferences(Context context) {
		prefs = context.getSharedPreferences("forum_accounts", Context.MODE_PRIVATE);
	}

	public String getEmail(ForumSession session) {
		return prefs.getString("FORUM_EMAIL_" + session.moduleId, null);
	}

	public void setEmail(ForumSession session, String email) {
		prefs.edit().putString("FORUM_EMAIL_" + session.moduleId, email).commit();
	}

	public String getPassword(ForumSession session) {
		return prefs.getString("FORUM_PASSWORD_" + session.moduleId, null);
	}

	public void setPassword(ForumSession session, String password) {
		prefs.edit().putString("FORUM_PASSWORD_" + session.moduleId, password).commit();
	}
}
