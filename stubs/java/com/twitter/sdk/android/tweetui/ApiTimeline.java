// Part of the small working replacement for Twitter Kit: the HTTP fetch shared by the four timelines (no Kit class of this name).
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class ApiTimeline implements Timeline<Tweet> {
    static final int DEFAULT_COUNT = 30;
    private static final String TAG = "Twitter";

    /** Path and query relative to the API base URL, e.g. "statuses/user_timeline.json?...". */
    abstract String path();

    /**
     * Fetches a single newest page on a new thread; Twitter Kit's timelines have no load method
     * and page with next and previous by tweet id instead.
     */
    @Override
    public void load(final Callback<TimelineResult<Tweet>> cb) {
        final String path = path();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TimelineResult<Tweet> result = new TimelineResult<>(fetch(path));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.success(new Result<>(result));
                        }
                    });
                } catch (final TwitterException e) {
                    log(e.getMessage());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.failure(e);
                        }
                    });
                }
            }
        }, "twitter-timeline").start();
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static void log(String msg) {
        TwitterConfig config = Twitter.getConfig();
        if (config != null && config.getLogger() != null) {
            config.getLogger().log(Log.ERROR, TAG, msg);
        }
    }

    static List<Tweet> fetch(String path) {
        String url = Twitter.getApiBaseUrl() + path;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Accept", "application/json");
            TwitterConfig config = Twitter.getConfig();
            // Only the consumer key goes out, as a plain header; Twitter Kit authorizes its API
            // calls with OAuth tokens instead.
            if (config != null && config.getTwitterAuthConfig() != null
                    && config.getTwitterAuthConfig().getConsumerKey() != null) {
                conn.setRequestProperty("X-Consumer-Key", config.getTwitterAuthConfig().getConsumerKey());
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new TwitterException(errorMessage(code, read(conn.getErrorStream())));
            }
            JSONArray array = new JSONArray(read(conn.getInputStream()));
            List<Tweet> tweets = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                // Keeps just id, created_at, text and the user's name and screen_name; Twitter
                // Kit's Tweet model carries many more fields.
                JSONObject t = array.getJSONObject(i);
                JSONObject u = t.optJSONObject("user");
                User user = u == null ? new User("", "") : new User(u.optString("name"), u.optString("screen_name"));
                tweets.add(new Tweet(t.getLong("id"), t.optString("created_at"), t.optString("text"), user));
            }
            return Collections.unmodifiableList(tweets);
        } catch (IOException e) {
            throw new TwitterException("Request to " + url + " failed: " + e.getMessage(), e);
        } catch (JSONException e) {
            throw new TwitterException("Bad response from " + url + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The message of an error body {"errors":[{"message":...}]} or {"message":...}, else the raw body. */
    private static String errorMessage(int code, String body) {
        try {
            JSONObject o = new JSONObject(body);
            JSONArray errors = o.optJSONArray("errors");
            if (errors != null && errors.length() > 0 && errors.optJSONObject(0) != null) {
                return errors.optJSONObject(0).optString("message", "HTTP " + code);
            }
            if (o.has("message")) {
                return o.optString("message");
            }
        } catch (JSONException ignored) {
            // not JSON: fall through to the raw body
        }
        return body.isEmpty() ? "HTTP " + code : body;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
