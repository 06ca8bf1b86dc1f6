package app.core.data.forum;

import java.util.Date;
import java.util.HashMap;

public class ForumConversationItem {
	public String conversationId;
	public String title;
	/** The starter's key in authorInfo. */
	public String author;
	public Date date;
	/** Participant key to a user map with "icon_url" and the "username" bytes. */
	public HashMap authorInfo;
}
