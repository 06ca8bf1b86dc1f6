package app.core.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers which image URIs have been loaded once, so their requests can be preferred.
 */
public class ImageCacheUtils {
	public static final Map<String, String> cache = new HashMap<String, String>();

	public static String getCacheKey(String url) {
		return String.valueOf(url.hashCode());
	}

	public static synchronized boolean isCached(Uri uri) {
		return cache.containsKey(getCacheKey(uri.toString()));
	}

	public static synchronized void addToCache(String key, String url) {
		cache.put(key, url);
	}
}
