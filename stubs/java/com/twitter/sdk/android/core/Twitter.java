// Stands in for Twitter Kit's Twitter (a small working replacement): keeps the configuration and resolves the API base URL setting.
package com.twitter.sdk.android.core;

import android.preference.PreferenceManager;

public final class Twitter {
    /** Default SharedPreferences key holding the API base URL. */
    public static final String API_BASE_URL_KEY = "TWITTER_API_BASE_URL";
    public static final String DEFAULT_API_BASE_URL = "https://api.twitter.com/1.1/";

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null");
        }
        config = twitterConfig;
    }

    /** The configuration given to the last initialize call, or null before the first. */
    public static TwitterConfig getConfig() {
        return config;
    }

    /** The API base URL from the app's default SharedPreferences, always ending in '/'. */
    @SuppressWarnings("deprecation") // android.preference.PreferenceManager: the default prefs file
    public static String getApiBaseUrl() {
        TwitterConfig c = config;
        String url = null;
        if (c != null) {
            url = PreferenceManager.getDefaultSharedPreferences(c.getContext()).getString(API_BASE_URL_KEY, null);
        }
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_API_BASE_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
