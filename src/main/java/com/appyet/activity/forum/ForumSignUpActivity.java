/*
 * Three-field form of user name, email and password. A failed registration result is returned
 * unchanged. Success calls signIn with the same name and password, whose result then decides the
 * screen's outcome.
 */
package com.appyet.activity.forum;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.ActionResult;

/**
 * Registers an account on the forum, then signs in with it.
 */
public class ForumSignUpActivity extends ForumSignInActivity {

	@Override
	public int getLayoutId() {
		return R.layout.forum_sign_up;
	}

	@Override
	public int[] getFieldIds() {
		return new int[]{R.id.user_name, R.id.email, R.id.password};
	}

	@Override
	public ActionResult submit(String[] values) throws Exception {
		ActionResult result = appContext.forumManager.signUp(moduleId, values[0], values[1], values[2]);
		return result.success ? signIn(values[0], values[2]) : result;
	}
}
