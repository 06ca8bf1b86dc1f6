package app.core.data.forum;

/**
 * Forum counts; a count the server leaves out stays null.
 */
public class ForumStatsResult {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
