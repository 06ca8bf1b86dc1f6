package app.core.util;

import android.graphics.Color;

public class ColorParser {

	/**
	 * Parses a colour string such as "#FFFFFF"; a null or malformed string gives black.
	 */
	public static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (Exception ex) {
			return Color.BLACK;
		}
	}

	/**
	 * Black on light backgrounds and white on dark ones, by the colour's perceived brightness.
	 */
	public static int getContrastColor(int color) {
		double y = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000.0;
		return y >= 128 ? Color.BLACK : Color.WHITE;
	}
}
