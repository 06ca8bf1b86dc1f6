package app.core.text;

import android.content.Context;
import android.text.TextUtils;

import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

public class TitleFormatter {

	/**
	 * The title trimmed, or the app name when there is none.
	 */
	public static String format(Context context, String title) {
		return TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title.trim();
	}
}
