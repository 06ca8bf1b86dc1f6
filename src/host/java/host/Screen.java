package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the app's main thread under Robolectric until a condition holds, and reads what a screen
 * shows: the texts of its visible views, in tree order.
 */
public class Screen {

	/**
	 * Runs the main looper until the condition holds; background tasks are real threads.
	 */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for the screen");
			}
			Thread.sleep(20);
		}
	}

	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		walk(view, out);
		return out.toString();
	}

	private static void walk(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				walk(group.getChildAt(i), out);
			}
		}
	}
}
