package app.data.forum;

import java.util.Map;

import app.core.data.forum.ForumConversationItem;
import app.core.data.forum.ForumListItem;

/**
 * The signed-in state of one forum module, with what its forum supports.
 */
public class ForumSession {

	public static class User {
		public String userId;
		public String userName;
		public String email;
		public String avatarUrl;
	}

	public long moduleId;
	public Map config;
	public User user;
	public ForumListItem selectedItem;
	public ForumConversationItem selectedConversation;

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canGuestSearch() {
		return supports("guest_search");
	}

	public boolean isSignUpSupported() {
		return supports("sign_up");
	}

	public boolean isMessageSupported() {
		return supports("messages");
	}

	public boolean isConversationSupported() {
		return supports("conversations");
	}

	public boolean isPeopleSupported() {
		return supports("people");
	}

	public boolean isStatisticsSupported() {
		return supports("statistics");
	}

	private boolean supports(String key) {
		return config != null && Boolean.TRUE.equals(config.get(key));
	}
}
