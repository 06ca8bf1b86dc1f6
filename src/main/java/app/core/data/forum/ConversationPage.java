/*
 * Holds one page of conversations, as ForumManager.getConversationPage fills it.
 */
package app.core.data.forum;

import java.util.List;

public class ConversationPage {
	public List<ForumConversationItem> conversations;
}
