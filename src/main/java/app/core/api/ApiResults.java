package app.core.api;

import android.net.Uri;

import app.core.data.forum.ForumModule;

/**
 * Results of forum calls that can fail with a message from the server.
 */
public class ApiResults {

	public static class ActionResult {
		public boolean success;
		public String message;
	}

	public static class DataResult<T> extends ActionResult {
		public T data;
	}

	/**
	 * The topic's web address on the module's forum site, e.g. http://host/topic/12.
	 */
	public static String buildTopicUrl(ForumModule module, String topicId, String title,
			String forumId, boolean isAnnouncement) {
		Uri uri = Uri.parse(module.url);
		return uri.getScheme() + "://" + uri.getEncodedAuthority()
				+ (isAnnouncement ? "/announcement/" : "/topic/") + topicId;
	}
}
