package app.core.common.enums;

/**
 * Screens that analytics records.
 */
public enum PageType {
	FeedArticleView
}
