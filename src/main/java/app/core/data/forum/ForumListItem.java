/*
 * Forum fields and topic fields sit side by side on one object, and type tells which kind the row
 * is. Most fields start false, zero or null, but isAccessible starts true, so a row counts as
 * accessible until told otherwise. Many topic fields mirror TopicSummary's, though isApproved
 * starts false here and true there.
 */
package app.core.data.forum;

import java.util.Date;

/**
 * One row of a forum list: a forum or a topic.
 */
public class ForumListItem {

	public enum ItemType {
		Forum, Topic
	}

	public ItemType type;
	public String forumId;
	public String forumName;
	public String forumDescription;
	public String forumIcon;
	public String topicId;
	public String title;
	public boolean isAccessible = true;
	public boolean isSticky;
	public boolean isAnnouncement;
	public boolean isClosed;
	public boolean isDeleted;
	public boolean isSubscribed;
	public boolean isApproved;
	public boolean isMoved;
	public boolean canDelete;
	public boolean canClose;
	public boolean canStick;
	public boolean canMove;
	public boolean canApprove;
	public boolean participated;
	public int replyCount;
	public int viewCount;
	public int likeCount;
	public String authorName;
	public String authorDisplayName;
	public String authorLoginName;
	public Date lastReplyDate;
	public Date postDate;
	public String shortContent;
	public String avatarUrl;
}
