package app.core.helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import app.core.util.ColorParser;

public class ThemeHelper {

	/**
	 * Gives the activity's window the configured main background for the dark or light theme, and
	 * its action bar the configured action bar colour.
	 */
	public static void apply(Activity activity) {
		ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(
				ColorParser.parseColor(context.themeManager.getTheme().MainBgColor)));
		((AppCompatActivity) activity).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
				ColorParser.parseColor(context.themeManager.getTheme().ActionBarBgColor)));
	}
}
