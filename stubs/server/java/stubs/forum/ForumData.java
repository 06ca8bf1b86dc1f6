// Data model of the stand-in forum server for tests and the demo run; it replaces the real forum's XML-RPC API.
package stubs.forum;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum's data, loaded from the class path resource "/forum-data.json" (lines starting with // are comments);
 * the server mutates it on writes.
 */
public class ForumData {
    public static class User {
        public String id, name, password, email, avatarUrl;
        public boolean moderator, online;
        public final Set<String> subscribedTopics = new LinkedHashSet<>();
        public final Set<String> readTopics = new LinkedHashSet<>();
        public final Set<String> subscribedForums = new LinkedHashSet<>();
    }

    public static class Forum {
        public String id, parentId, name, description, iconUrl;
        public boolean category, accessible;
    }

    public static class Reply {
        public String authorId, content;
        public Date date;
    }

    public static class Topic {
        public String id, forumId, title, authorId, content;
        public Date postDate;
        public int viewCount, likeCount;
        public boolean closed, deleted, sticky, announcement;
        public final List<Reply> replies = new ArrayList<>();

        /** Date of the last reply, else the post date. */
        public Date lastActivity() {
            return replies.isEmpty() ? postDate : replies.get(replies.size() - 1).date;
        }
    }

    public static class ConversationMessage {
        public String id, senderId, content;
        public Date date;
    }

    public static class Conversation {
        public String id, title, starterId;
        public final List<String> participants = new ArrayList<>();
        public final List<ConversationMessage> messages = new ArrayList<>();
    }

    public static class PrivateMessage {
        public String id, senderId, recipientId, subject, content;
        public Date date;
    }

    public final Map<String, Boolean> config = new LinkedHashMap<>();
    public String appId, appKey;
    public int guestsOnline;
    public final List<User> users = new ArrayList<>();
    public final List<Forum> forums = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public final List<PrivateMessage> messages = new ArrayList<>();

    /**
     * Every call builds a new model from the resource. Writes made through the server live only in
     * that object and are lost when it is dropped, unlike a real forum, which keeps its posts.
     */
    public static ForumData load() {
        try (InputStream in = ForumData.class.getResourceAsStream("/forum-data.json")) {
            if (in == null) throw new IllegalStateException("forum-data.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return parse(new JSONObject(text.replaceAll("(?m)^\\s*//.*$", ""))); // drop whole-line comments
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load forum-data.json", e);
        }
    }

    static ForumData parse(JSONObject j) throws JSONException {
        ForumData d = new ForumData();
        JSONObject cfg = j.getJSONObject("config");
        for (String k : new String[] {"sign_up", "messages", "conversations", "people", "statistics", "guest_search", "permissions"}) {
            d.config.put(k, cfg.optBoolean(k, false));
        }
        d.appId = j.getJSONObject("app").getString("app_id");
        d.appKey = j.getJSONObject("app").getString("app_key");
        d.guestsOnline = j.optInt("guests_online", 0);
        JSONArray a = j.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.id = o.getString("id");
            u.name = o.getString("name");
            u.password = o.getString("password");
            u.email = o.optString("email", "");
            u.avatarUrl = o.optString("avatar_url", "");
            u.moderator = o.optBoolean("moderator", false);
            u.online = o.optBoolean("online", false);
            strings(o.optJSONArray("subscribed_topics"), u.subscribedTopics);
            strings(o.optJSONArray("read_topics"), u.readTopics);
            strings(o.optJSONArray("subscribed_forums"), u.subscribedForums);
            d.users.add(u);
        }
        a = j.getJSONArray("forums");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Forum f = new Forum();
            f.id = o.getString("id");
            f.parentId = o.optString("parent_id", "-1");
            f.name = o.getString("name");
            f.description = o.optString("description", "");
            f.iconUrl = o.optString("icon_url", "");
            f.category = o.optBoolean("is_category", false);
            f.accessible = o.optBoolean("is_accessible", true);
            d.forums.add(f);
        }
        a = j.getJSONArray("topics");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Topic t = new Topic();
            t.id = o.getString("id");
            t.forumId = o.getString("forum_id");
            t.title = o.getString("title");
            t.authorId = o.getString("author_id");
            t.content = o.optString("content", "");
            t.postDate = date(o.getString("post_date"));
            t.viewCount = o.optInt("view_count", 0);
            t.likeCount = o.optInt("like_count", 0);
            t.closed = o.optBoolean("is_closed", false);
            t.deleted = o.optBoolean("is_deleted", false);
            t.sticky = o.optBoolean("is_sticky", false);
            t.announcement = o.optBoolean("is_announcement", false);
            JSONArray r = o.optJSONArray("replies");
            for (int k = 0; r != null && k < r.length(); k++) {
                Reply rep = new Reply();
                rep.authorId = r.getJSONObject(k).getString("author_id");
                rep.date = date(r.getJSONObject(k).getString("date"));
                rep.content = r.getJSONObject(k).getString("content");
                t.replies.add(rep);
            }
            d.topics.add(t);
        }
        a = j.getJSONArray("conversations");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Conversation c = new Conversation();
            c.id = o.getString("id");
            c.title = o.getString("title");
            c.starterId = o.getString("starter_id");
            strings(o.getJSONArray("participants"), c.participants);
            JSONArray m = o.getJSONArray("messages");
            for (int k = 0; k < m.length(); k++) {
                ConversationMessage cm = new ConversationMessage();
                cm.id = m.getJSONObject(k).getString("id");
                cm.senderId = m.getJSONObject(k).getString("sender_id");
                cm.date = date(m.getJSONObject(k).getString("date"));
                cm.content = m.getJSONObject(k).getString("content");
                c.messages.add(cm);
            }
            d.conversations.add(c);
        }
        a = j.getJSONArray("messages");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            PrivateMessage pm = new PrivateMessage();
            pm.id = o.getString("id");
            pm.senderId = o.getString("sender_id");
            pm.recipientId = o.getString("recipient_id");
            pm.subject = o.getString("subject");
            pm.date = date(o.getString("date"));
            pm.content = o.getString("content");
            d.messages.add(pm);
        }
        return d;
    }

    private static void strings(JSONArray a, java.util.Collection<String> into) throws JSONException {
        for (int i = 0; a != null && i < a.length(); i++) into.add(a.getString(i));
    }

    private static Date date(String iso) {
        return Date.from(Instant.parse(iso));
    }

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    public Forum forum(String id) {
        for (Forum f : forums) if (f.id.equals(id)) return f;
        return null;
    }

    public Topic topic(String id) {
        for (Topic t : topics) if (t.id.equals(id)) return t;
        return null;
    }

    public String userName(String id) {
        User u = user(id);
        return u == null ? "" : u.name;
    }

    /** Next free numeric id in a list of ids. */
    static String nextId(Iterable<String> ids) {
        int max = 0;
        for (String id : ids) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not count
            }
        }
        return String.valueOf(max + 1);
    }
}
