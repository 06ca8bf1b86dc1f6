// Stands in for the Twitter REST API v1.1 timeline endpoints (user timeline, search, list statuses, collection entries), serving /tweets.json over local HTTP.
package stubs.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GET /1.1/statuses/user_timeline.json?screen_name=&count=, /1.1/search/tweets.json?q=&count=,
 * /1.1/lists/statuses.json?slug=&owner_screen_name=&count=, /1.1/collections/entries.json?id=&count=.
 * Each answers a JSON array of {id, created_at, text, user:{name, screen_name}}, newest first, at most
 * count (default 20). Unknown user, list or collection: 404; missing or bad parameters: 400; both with
 * {"errors":[{"code":..,"message":..}]}.
 */
public final class TwitterApiServer {
    private static final int DEFAULT_COUNT = 20;

    private final HttpServer server;
    private final ExecutorService executor;
    /** screen name (lower case) → user object with its tweets. */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** tweet id → tweet in response form. */
    private final Map<Long, JSONObject> tweetsById = new HashMap<>();
    private final JSONArray lists;
    private final JSONArray collections;

    private TwitterApiServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(readResource("/tweets.json"));
        JSONArray userArray = data.getJSONArray("users");
        for (int i = 0; i < userArray.length(); i++) {
            JSONObject user = userArray.getJSONObject(i);
            users.put(user.getString("screen_name").toLowerCase(Locale.ROOT), user);
            JSONArray tweets = user.getJSONArray("tweets");
            for (int j = 0; j < tweets.length(); j++) {
                JSONObject t = tweets.getJSONObject(j);
                JSONObject out = new JSONObject()
                        .put("id", t.getLong("id"))
                        .put("created_at", t.getString("created_at"))
                        .put("text", t.getString("text"))
                        .put("user", new JSONObject()
                                .put("name", user.getString("name"))
                                .put("screen_name", user.getString("screen_name")));
                tweetsById.put(t.getLong("id"), out);
            }
        }
        lists = data.getJSONArray("lists");
        collections = data.getJSONArray("collections");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/1.1/", this::handle);
        server.start();
    }

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public static TwitterApiServer start(int port) {
        try {
            return new TwitterApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad /tweets.json", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/1.1/", the value for the app's TWITTER_API_BASE_URL setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/1.1/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                throw new ApiError(405, 0, "Only GET is supported");
            }
            Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath().substring("/1.1/".length());
            List<JSONObject> tweets;
            switch (path) {
                case "statuses/user_timeline.json":
                    tweets = userTweets(required(params, "screen_name"));
                    break;
                case "search/tweets.json":
                    // Unlike Twitter's v1.1 search, which wraps its results in an object with
                    // "statuses" and "search_metadata", this stub answers a bare array. Each query
                    // word is matched as a plain substring against every loaded tweet, with no
                    // search operators and no recent-only time window.
                    tweets = search(required(params, "q"));
                    break;
                case "lists/statuses.json":
                    tweets = listTweets(required(params, "slug"), required(params, "owner_screen_name"));
                    break;
                case "collections/entries.json":
                    tweets = collectionTweets(required(params, "id"));
                    break;
                default:
                    throw new ApiError(404, 34, "Sorry, that page does not exist: /1.1/" + path);
            }
            // Sorting runs created_at through Instant.parse, so this stub needs ISO-8601
            // timestamps in tweets.json. Twitter's own v1.1 created_at uses a weekday, month-name
            // and +0000 offset format, and a value in that form ends here as a 500 response.
            tweets.sort(Comparator.comparing((JSONObject t) -> Instant.parse(t.optString("created_at")))
                    .thenComparingLong(t -> t.optLong("id")).reversed());
            int count = count(params.get("count"));
            JSONArray out = new JSONArray();
            for (int i = 0; i < tweets.size() && i < count; i++) {
                out.put(tweets.get(i));
            }
            body = out.toString();
        } catch (ApiError e) {
            status = e.status;
            body = errorBody(e.code, e.getMessage());
        } catch (RuntimeException | JSONException e) {
            status = 500;
            body = errorBody(131, "Internal error: " + e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private List<JSONObject> userTweets(String screenName) throws JSONException {
        JSONObject user = users.get(screenName.toLowerCase(Locale.ROOT));
        if (user == null) {
            throw new ApiError(404, 34, "User not found: " + screenName);
        }
        List<JSONObject> result = new ArrayList<>();
        JSONArray tweets = user.getJSONArray("tweets");
        for (int i = 0; i < tweets.length(); i++) {
            result.add(tweetsById.get(tweets.getJSONObject(i).getLong("id")));
        }
        return result;
    }

    /** Tweets whose text contains every word of the query, ignoring case. */
    private List<JSONObject> search(String q) {
        String[] words = q.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            throw new ApiError(400, 25, "Query parameters are missing: q is empty");
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject t : tweetsById.values()) {
            String text = t.optString("text").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                result.add(t);
            }
        }
        return result;
    }

    private List<JSONObject> listTweets(String slug, String owner) throws JSONException {
        for (int i = 0; i < lists.length(); i++) {
            JSONObject list = lists.getJSONObject(i);
            if (list.getString("slug").equalsIgnoreCase(slug)
                    && list.getString("owner_screen_name").equalsIgnoreCase(owner)) {
                List<JSONObject> result = new ArrayList<>();
                JSONArray members = list.getJSONArray("members");
                for (int j = 0; j < members.length(); j++) {
                    result.addAll(userTweets(members.getString(j)));
                }
                return result;
            }
        }
        throw new ApiError(404, 34, "List not found: " + slug + " owned by @" + owner);
    }

    private List<JSONObject> collectionTweets(String idParam) throws JSONException {
        long id;
        try {
            id = Long.parseLong(idParam);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 44, "id parameter is invalid: " + idParam);
        }
        for (int i = 0; i < collections.length(); i++) {
            JSONObject collection = collections.getJSONObject(i);
            if (collection.getLong("id") == id) {
                List<JSONObject> result = new ArrayList<>();
                JSONArray ids = collection.getJSONArray("tweet_ids");
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject t = tweetsById.get(ids.getLong(j));
                    if (t != null) {
                        result.add(t);
                    }
                }
                return result;
            }
        }
        throw new ApiError(404, 34, "Collection not found: " + id);
    }

    private static int count(String value) {
        if (value == null) {
            return DEFAULT_COUNT;
        }
        try {
            int count = Integer.parseInt(value);
            // Any positive count is accepted with no upper limit, whereas Twitter caps count at
            // 200 for user_timeline and at 100 for search.
            if (count > 0) {
                return count;
            }
        } catch (NumberFormatException ignored) {
            // reported below
        }
        throw new ApiError(400, 44, "count parameter is invalid: " + value);
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, 25, "Query parameters are missing: " + name);
        }
        return value;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String errorBody(int code, String message) {
        try {
            return new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", code).put("message", message))).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = TwitterApiServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("class-path resource " + name + " not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
