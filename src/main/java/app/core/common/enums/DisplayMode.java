package app.core.common.enums;

/**
 * Which topics a forum list shows.
 */
public enum DisplayMode {
	Browse, Subscribed, Unread, Timeline, Participated, StartedBy, RepliedBy, Search
}
