/*
 * Form for a new topic. Blank subject or message are refused by ForumFormActivity, then submit
 * appends the signature and posts to the forum named by the ARG_FORUM_ID extra. onCreate runs the
 * base setup first, so appContext and moduleId are set before the sign-in check reads them.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import app.core.api.ApiResults.ActionResult;

/**
 * Posts a new topic to ARG_FORUM_ID, with the module's signature appended when one is set. A
 * guest is sent to sign in instead.
 */
public class ForumNewTopicActivity extends ForumFormActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!appContext.forumManager.getForumModule(moduleId).isSignedIn()) {
			Intent intent = new Intent(this, ForumSignInActivity.class);
			intent.putExtra("ARG_MODULE_ID", moduleId);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.forum_new_topic;
	}

	@Override
	public int[] getFieldIds() {
		return new int[]{R.id.subject, R.id.message};
	}

	@Override
	public int getResultCode() {
		return 1;
	}

	@Override
	public ActionResult submit(String[] values) throws Exception {
		String signature = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("FORUM_SETTINGS_SIGNATURE_" + moduleId, null);
		// Message "Hello" with signature "Sig 1" posts "Hello\n\nSig 1", while an empty or absent
		// signature posts the message as typed.
		String message = TextUtils.isEmpty(signature) ? values[1] : values[1] + "\n\n" + signature;
		return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"),
				values[0], message);
	}
}
