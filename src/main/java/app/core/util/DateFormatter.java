package app.core.util;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
				&& ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	public static String formatTime(Context context, Date date, TimeZone timeZone) {
		return format(DateFormat.getTimeInstance(DateFormat.SHORT), date, timeZone);
	}

	public static String formatDate(Context context, Date date, TimeZone timeZone) {
		return format(DateFormat.getDateInstance(DateFormat.MEDIUM), date, timeZone);
	}

	/**
	 * Date and time; a null time zone means the device's.
	 */
	public static String format(Context context, Date date, TimeZone timeZone) {
		return format(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT), date, timeZone);
	}

	/**
	 * Milliseconds as m:ss, or h:mm:ss from one hour on.
	 */
	public static String formatDuration(long millis) {
		long seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	private static String format(DateFormat format, Date date, TimeZone timeZone) {
		format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
		return format.format(date);
	}
}
