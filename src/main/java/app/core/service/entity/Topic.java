package app.core.service.entity;

/**
 * A topic as the thread screen shows it.
 */
public class Topic {
	public String topicId;
	public String forumId;
	public String title;
	public String authorName;
	public String content;
}
