package app.core.helper;

import android.graphics.Color;

public class ColorUtils {

	/**
	 * Lowers the colour's brightness by the fraction given, e.g. 0.2 for 20 % darker.
	 */
	public static int darken(int color, double fraction) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = (float) Math.max(0, hsv[2] * (1 - fraction));
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
