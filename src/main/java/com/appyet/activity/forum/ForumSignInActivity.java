/*
 * Sign-in form whose first and last values reach signIn as name and password. signIn fetches the
 * module's session first, because the stored credentials are keyed by session.moduleId, and writes
 * them only after the server reports success. ForumSignUpActivity reuses signIn after registering.
 */
package com.appyet.activity.forum;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.ActionResult;
import app.data.forum.ForumSession;

/**
 * Signs in with a user name and password; the credentials are stored only when it succeeds.
 */
public class ForumSignInActivity extends ForumFormActivity {

	@Override
	public int getLayoutId() {
		return R.layout.forum_sign_in;
	}

	@Override
	public int[] getFieldIds() {
		return new int[]{R.id.user_name, R.id.password};
	}

	@Override
	public int getResultCode() {
		return RESULT_OK;
	}

	@Override
	public ActionResult submit(String[] values) throws Exception {
		return signIn(values[0], values[values.length - 1]);
	}

	public ActionResult signIn(String userName, String password) throws Exception {
		ForumSession session = appContext.forumManager.getForumSession(moduleId);
		ActionResult result = appContext.forumManager.signIn(userName, password);
		if (result.success) {
			appContext.preferences.setEmail(session, userName);
			appContext.preferences.setPassword(session, password);
		}
		return result;
	}
}
