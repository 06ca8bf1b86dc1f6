/*
 * Copies the configuration's Theme object into a ThemeConfig once, at construction. Later reads
 * and the colour getters use that copy, whose fields are public and can be changed at runtime.
 * Missing colour keys become empty strings, and a missing IsDark becomes false.
 */
package com.appyet.manager;

import org.json.JSONObject;

import app.core.util.ColorParser;

/**
 * The theme from the app configuration: colours and whether it is dark.
 */
public class ThemeManager {

	public static class ThemeConfig {
		public String ActionBarBgColor;
		public String FloatActionButtonBgColor;
		public String MainBgColor;
		public String ThemeColor;
		public String BadgeBgColor;
		public String BadgeTextColor;
		public boolean IsDark;
	}

	public final ThemeConfig theme = new ThemeConfig();

	public ThemeManager(ConfigManager configManager) {
		// The configuration must contain a Theme object, since the reads below use data directly.
		JSONObject data = configManager.config.optJSONObject("Theme");
		theme.ActionBarBgColor = data.optString("ActionBarBgColor");
		theme.FloatActionButtonBgColor = data.optString("FloatActionButtonBgColor");
		theme.MainBgColor = data.optString("MainBgColor");
		theme.ThemeColor = data.optString("ThemeColor");
		theme.BadgeBgColor = data.optString("BadgeBgColor");
		theme.BadgeTextColor = data.optString("BadgeTextColor");
		theme.IsDark = data.optBoolean("IsDark");
	}

	public ThemeConfig getTheme() {
		return theme;
	}

	public boolean isDarkTheme() {
		return theme.IsDark;
	}

	public int getThemeColor() {
		// Parsed on every call, so a changed ThemeConfig field takes effect on the next read.
		return ColorParser.parseColor(theme.ThemeColor);
	}

	public int getBadgeBackgroundColor() {
		return ColorParser.parseColor(theme.BadgeBgColor);
	}

	public int getBadgeTextColor() {
		return ColorParser.parseColor(theme.BadgeTextColor);
	}
}
