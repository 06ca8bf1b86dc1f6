package com.appyet.manager;

import java.util.ArrayList;
import java.util.List;

import app.core.common.enums.PageType;

/**
 * Local stand-in for analytics: it records the screens shown and sends nothing.
 */
public class AnalyticsManager {
	public final List<PageType> screens = new ArrayList<PageType>();

	public void trackScreen(PageType page) {
		screens.add(page);
	}
}
