/*
 * One forum or category row as ForumManager.toForums fills it; accessible unless told otherwise.
 */
package app.core.data.forum;

public class ForumSummary {
	public String id;
	public String parentId;
	public String name;
	public String description;
	public String icon;
	public boolean isCategory;
	public boolean isAccessible = true;
}
