/*
 * One topic as ForumManager.toTopics fills it from a server map. isAccessible and isApproved start
 * true; toTopics sets isAccessible but leaves isApproved, isMoved, authorDisplayName and every can
 * flag at their defaults.
 */
package app.core.data.forum;

import java.util.Date;

public class TopicSummary {
	public String topicId;
	public String forumId;
	public String title;
	public String authorId;
	public String authorName;
	public String authorDisplayName;
	public String authorLoginName;
	public String avatarUrl;
	public String shortContent;
	public Date postDate;
	public Date lastReplyDate;
	public int replyCount;
	public int viewCount;
	public int likeCount;
	public boolean isSticky;
	public boolean isAnnouncement;
	public boolean isClosed;
	public boolean isDeleted;
	public boolean isSubscribed;
	public boolean isUnread;
	public boolean isAccessible = true;
	public boolean isApproved = true;
	public boolean isMoved;
	public boolean canDelete;
	public boolean canClose;
	public boolean canStick;
	public boolean canMove;
	public boolean canApprove;
	public boolean participated;
}
