// Stand-in forum server for tests and the demo run; it replaces the real forum's XML-RPC API.
package stubs.forum;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

import stubs.forum.ForumData.Conversation;
import stubs.forum.ForumData.ConversationMessage;
import stubs.forum.ForumData.Forum;
import stubs.forum.ForumData.PrivateMessage;
import stubs.forum.ForumData.Reply;
import stubs.forum.ForumData.Topic;
import stubs.forum.ForumData.User;

/**
 * An XML-RPC forum server on 127.0.0.1 that answers from {@link ForumData} kept in memory.
 * Callers identify themselves with HTTP basic auth (user name + password); anyone else is a guest.
 */
public class ForumServer implements XmlRpcHandler, XmlRpcHandlerMapping {
    private static final String SIGN_IN = "Please sign in";

    /** The forum's data; writes through the API change it. */
    public final ForumData data;
    /** Reports made with report_topic: {topic id, user id, message}. */
    public final List<String[]> reports = Collections.synchronizedList(new ArrayList<>());

    private final WebServer web;

    private ForumServer(int port) throws IOException {
        data = ForumData.load();
        web = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        web.getXmlRpcServer().setHandlerMapping(this);
        web.getXmlRpcServer().setErrorLogger(new XmlRpcErrorLogger() {
            @Override
            public void log(String msg, Throwable t) {
                if (!(t instanceof XmlRpcException)) super.log(msg, t); // faults we throw are answers, not errors
            }
        });
        web.start();
    }

    /** Starts a server with freshly loaded data; port 0 picks any free port. */
    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port);
    }

    public int getPort() {
        return web.getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/xmlrpc";
    }

    public void stop() {
        web.shutdown();
    }

    /** Demo run: java stubs.forum.ForumServer [port]; serves until the process is stopped. */
    public static void main(String[] args) throws IOException, InterruptedException {
        ForumServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forum stand-in at " + s.getUrl());
        Thread.currentThread().join();
    }

    @Override
    public XmlRpcHandler getHandler(String handlerName) {
        return this;
    }

    @Override
    public Object execute(XmlRpcRequest req) throws XmlRpcException {
        synchronized (data) {
            User me = caller(req);
            switch (req.getMethodName()) {
                case "get_config": {
                    return new HashMap<String, Object>(data.config);
                }
                case "get_features": {
                    boolean ok = data.appId.equals(str(req, 0)) && data.appKey.equals(str(req, 1));
                    Map<String, Object> m = result(ok, ok ? "" : "Invalid API key");
                    m.put("subscribe", true);
                    m.put("search", true);
                    m.put("unread", true);
                    return m;
                }
                case "get_forums": {
                    List<Object> out = new ArrayList<>();
                    for (Forum f : data.forums) out.add(forumStruct(f));
                    return out.toArray();
                }
                case "get_topics": {
                    String forumId = str(req, 0), mode = str(req, 3);
                    return page(topics(t -> t.forumId.equals(forumId) && ("TOP".equals(mode) ? t.sticky
                            : "ANN".equals(mode) ? t.announcement : !t.sticky && !t.announcement)), req, 1, me);
                }
                case "get_latest_topics":
                    return page(topics(t -> !t.deleted), req, 0, me);
                case "get_unread_topics": {
                    User u = signedIn(me);
                    return page(topics(t -> !t.deleted && !u.readTopics.contains(t.id)), req, 0, me);
                }
                case "get_subscribed_topics": {
                    User u = signedIn(me);
                    return page(topics(t -> !t.deleted && u.subscribedTopics.contains(t.id)), req, 0, me);
                }
                case "get_subscribed_forums": {
                    List<Object> out = new ArrayList<>();
                    for (Forum f : data.forums) if (me != null && me.subscribedForums.contains(f.id)) out.add(forumStruct(f));
                    return out.toArray();
                }
                case "get_participated_topics": {
                    User u = findUser(str(req, 2), str(req, 3));
                    if (u == null) return new Object[0];
                    return page(topics(t -> !t.deleted && participated(t, u)), req, 0, me);
                }
                case "get_user_topics":
                case "get_user_reply_topics": {
                    User u = findUser(str(req, 0), str(req, 1));
                    if (u == null) return result(false, "User not found");
                    boolean started = req.getMethodName().equals("get_user_topics");
                    Map<String, Object> m = result(true, "");
                    m.put("topics", structs(topics(t -> !t.deleted
                            && (started ? t.authorId.equals(u.id) : repliedBy(t, u))), me));
                    return m;
                }
                case "search_topics": {
                    if (me == null && !data.config.getOrDefault("guest_search", false)) throw new XmlRpcException(SIGN_IN);
                    String[] words = str(req, 0).toLowerCase(Locale.ROOT).trim().split("\\s+");
                    return page(topics(t -> {
                        String text = (t.title + "\n" + t.content).toLowerCase(Locale.ROOT);
                        for (String w : words) if (!text.contains(w)) return false;
                        return !t.deleted;
                    }), req, 1, me);
                }
                case "subscribe_topic":
                case "unsubscribe_topic": {
                    if (me == null) return result(false, SIGN_IN);
                    Topic t = data.topic(str(req, 0));
                    if (t == null) return result(false, "Topic not found");
                    if (req.getMethodName().startsWith("un")) me.subscribedTopics.remove(t.id);
                    else me.subscribedTopics.add(t.id);
                    return result(true, "");
                }
                case "login": {
                    User u = data.userByName(str(req, 0));
                    if (u == null || !u.password.equals(str(req, 1))) return result(false, "Incorrect user name or password");
                    Map<String, Object> m = result(true, "");
                    m.put("user_id", u.id);
                    m.put("user_name", u.name);
                    m.put("email", u.email);
                    putIf(m, "avatar_url", u.avatarUrl);
                    return m;
                }
                case "get_user_info": {
                    if (me == null) return result(false, SIGN_IN);
                    Map<String, Object> m = result(true, "");
                    m.put("user_id", me.id);
                    m.put("user_name", me.name);
                    m.put("email", me.email);
                    putIf(m, "avatar_url", me.avatarUrl);
                    int posts = 0;
                    for (Topic t : data.topics) {
                        if (t.authorId.equals(me.id)) posts++;
                        for (Reply r : t.replies) if (r.authorId.equals(me.id)) posts++;
                    }
                    m.put("post_count", posts);
                    return m;
                }
                case "register": {
                    String name = str(req, 0).trim(), email = str(req, 1).trim(), password = str(req, 2);
                    if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return result(false, "Please fill in all fields");
                    if (data.userByName(name) != null) return result(false, "User name is taken");
                    User u = new User();
                    List<String> ids = new ArrayList<>();
                    for (User x : data.users) ids.add(x.id);
                    u.id = ForumData.nextId(ids);
                    u.name = name;
                    u.email = email;
                    u.password = password;
                    u.avatarUrl = "";
                    data.users.add(u);
                    return result(true, "");
                }
                case "new_topic": {
                    if (me == null) return result(false, SIGN_IN);
                    Forum f = data.forum(str(req, 0));
                    if (f == null) return result(false, "Forum not found");
                    String subject = str(req, 1).trim(), message = str(req, 2);
                    if (subject.isEmpty() || message.trim().isEmpty()) return result(false, "Subject and message are required");
                    Topic t = new Topic();
                    List<String> ids = new ArrayList<>();
                    for (Topic x : data.topics) ids.add(x.id);
                    t.id = ForumData.nextId(ids);
                    t.forumId = f.id;
                    t.title = subject;
                    t.content = message;
                    t.authorId = me.id;
                    t.postDate = new Date();
                    data.topics.add(t);
                    Map<String, Object> m = result(true, "");
                    m.put("topic_id", t.id);
                    return m;
                }
                case "get_topic": {
                    Topic t = data.topic(str(req, 0));
                    if (t == null) throw new XmlRpcException("Topic not found");
                    t.viewCount++;
                    if (me != null) me.readTopics.add(t.id);
                    Map<String, Object> m = topicStruct(t, me);
                    m.put("content", t.content);
                    List<Object> posts = new ArrayList<>();
                    for (Reply r : t.replies) {
                        Map<String, Object> p = new HashMap<>();
                        p.put("author_name", data.userName(r.authorId));
                        p.put("post_date", r.date);
                        p.put("content", r.content);
                        posts.add(p);
                    }
                    m.put("posts", posts.toArray());
                    return m;
                }
                case "rename_topic": {
                    if (me == null) return result(false, SIGN_IN);
                    Topic t = data.topic(str(req, 0));
                    if (t == null) return result(false, "Topic not found");
                    if (!me.moderator && !t.authorId.equals(me.id)) return result(false, "You may not rename this topic");
                    String title = str(req, 1).trim();
                    if (title.isEmpty()) return result(false, "Title is empty");
                    t.title = title;
                    return result(true, "");
                }
                case "report_topic": {
                    if (me == null) return result(false, SIGN_IN);
                    Topic t = data.topic(str(req, 0));
                    if (t == null) return result(false, "Topic not found");
                    reports.add(new String[] {t.id, me.id, str(req, 1)});
                    return result(true, "");
                }
                case "get_members": {
                    List<User> sorted = new ArrayList<>(data.users);
                    sorted.sort(Comparator.comparing(u -> u.name.toLowerCase(Locale.ROOT)));
                    List<Object> out = new ArrayList<>();
                    for (User u : sorted) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("user_id", u.id);
                        m.put("user_name", u.name);
                        putIf(m, "avatar_url", u.avatarUrl);
                        out.add(m);
                    }
                    return out.toArray();
                }
                case "get_messages": {
                    User u = signedIn(me);
                    List<PrivateMessage> mine = new ArrayList<>();
                    for (PrivateMessage pm : data.messages) if (pm.recipientId.equals(u.id)) mine.add(pm);
                    mine.sort(Comparator.comparing((PrivateMessage pm) -> pm.date).reversed());
                    List<Object> out = new ArrayList<>();
                    for (PrivateMessage pm : mine) out.add(message(pm.id, pm.senderId, pm.subject, pm.date, pm.content));
                    return out.toArray();
                }
                case "get_conversation": {
                    User u = signedIn(me);
                    Conversation c = null;
                    for (Conversation x : data.conversations) if (x.id.equals(str(req, 0))) c = x;
                    if (c == null || !c.participants.contains(u.id)) throw new XmlRpcException("Conversation not found");
                    List<Object> out = new ArrayList<>();
                    for (ConversationMessage cm : c.messages) out.add(message(cm.id, cm.senderId, c.title, cm.date, cm.content));
                    return out.toArray();
                }
                case "get_conversations": {
                    if (me == null) return result(false, SIGN_IN);
                    List<Conversation> mine = new ArrayList<>();
                    for (Conversation c : data.conversations) if (c.participants.contains(me.id)) mine.add(c);
                    mine.sort(Comparator.comparing((Conversation c) -> lastMessage(c).date).reversed());
                    List<Object> out = new ArrayList<>();
                    for (Conversation c : slice(mine, req, 0)) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("conversation_id", c.id);
                        m.put("title", c.title);
                        m.put("author", c.starterId);
                        m.put("date", lastMessage(c).date);
                        Map<String, Object> parts = new HashMap<>();
                        for (String id : c.participants) {
                            User p = data.user(id);
                            Map<String, Object> pm = new HashMap<>();
                            pm.put("username", (p == null ? "" : p.name).getBytes(StandardCharsets.UTF_8));
                            if (p != null) putIf(pm, "icon_url", p.avatarUrl);
                            parts.put(id, pm);
                        }
                        m.put("participants", parts);
                        out.add(m);
                    }
                    Map<String, Object> m = result(true, "");
                    m.put("conversations", out.toArray());
                    return m;
                }
                case "new_conversation": {
                    if (me == null) return result(false, SIGN_IN);
                    String subject = str(req, 1).trim(), message = str(req, 2);
                    if (subject.isEmpty() || message.trim().isEmpty()) return result(false, "Subject and message are required");
                    Conversation c = new Conversation();
                    c.participants.add(me.id);
                    for (String name : str(req, 0).split(",")) {
                        if (name.trim().isEmpty()) continue;
                        User r = data.userByName(name.trim());
                        if (r == null) return result(false, "Unknown user: " + name.trim());
                        if (!c.participants.contains(r.id)) c.participants.add(r.id);
                    }
                    if (c.participants.size() < 2) return result(false, "Please name a recipient");
                    List<String> ids = new ArrayList<>(), msgIds = new ArrayList<>();
                    for (Conversation x : data.conversations) {
                        ids.add(x.id);
                        for (ConversationMessage cm : x.messages) msgIds.add(cm.id);
                    }
                    c.id = ForumData.nextId(ids);
                    c.title = subject;
                    c.starterId = me.id;
                    ConversationMessage cm = new ConversationMessage();
                    cm.id = ForumData.nextId(msgIds);
                    cm.senderId = me.id;
                    cm.date = new Date();
                    cm.content = message;
                    c.messages.add(cm);
                    data.conversations.add(c);
                    Map<String, Object> m = result(true, "");
                    m.put("conversation_id", c.id);
                    return m;
                }
                case "get_statistics": {
                    int threads = 0, posts = 0, active = 0, online = 0;
                    for (Topic t : data.topics) {
                        if (!t.deleted) {
                            threads++;
                            posts += 1 + t.replies.size();
                        }
                    }
                    for (User u : data.users) {
                        if (u.online) online++;
                        for (Topic t : data.topics) {
                            if (t.authorId.equals(u.id) || repliedBy(t, u)) {
                                active++;
                                break;
                            }
                        }
                    }
                    Map<String, Object> m = result(true, "");
                    m.put("total_threads", threads);
                    m.put("total_posts", posts);
                    m.put("total_members", data.users.size());
                    m.put("active_members", active);
                    m.put("total_online", online);
                    m.put("guest_online", data.guestsOnline);
                    return m;
                }
                default:
                    throw new XmlRpcException("Unknown method: " + req.getMethodName());
            }
        }
    }

    // ---- helpers ----

    private User caller(XmlRpcRequest req) {
        if (!(req.getConfig() instanceof XmlRpcHttpRequestConfig)) return null;
        XmlRpcHttpRequestConfig cfg = (XmlRpcHttpRequestConfig) req.getConfig();
        User u = cfg.getBasicUserName() == null ? null : data.userByName(cfg.getBasicUserName());
        return u != null && u.password.equals(cfg.getBasicPassword()) ? u : null;
    }

    private static User signedIn(User me) throws XmlRpcException {
        if (me == null) throw new XmlRpcException(SIGN_IN);
        return me;
    }

    private User findUser(String name, String id) {
        return id != null && !id.isEmpty() ? data.user(id) : data.userByName(name);
    }

    private static boolean repliedBy(Topic t, User u) {
        for (Reply r : t.replies) if (r.authorId.equals(u.id)) return true;
        return false;
    }

    private static boolean participated(Topic t, User u) {
        return t.authorId.equals(u.id) || repliedBy(t, u);
    }

    private static ConversationMessage lastMessage(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    /** Parameter i as a string ("" when absent); byte[] is read as UTF-8. */
    private static String str(XmlRpcRequest req, int i) {
        if (i >= req.getParameterCount() || req.getParameter(i) == null) return "";
        Object o = req.getParameter(i);
        return o instanceof byte[] ? new String((byte[]) o, StandardCharsets.UTF_8) : o.toString();
    }

    private static int num(XmlRpcRequest req, int i, int dflt) {
        try {
            return Integer.parseInt(str(req, i).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, Object> result(boolean ok, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("result", ok);
        m.put("result_text", text);
        return m;
    }

    private static void putIf(Map<String, Object> m, String key, String value) {
        if (value != null && !value.isEmpty()) m.put(key, value);
    }

    /** Topics matching, newest activity first. */
    private List<Topic> topics(Predicate<Topic> filter) {
        List<Topic> out = new ArrayList<>();
        for (Topic t : data.topics) if (filter.test(t)) out.add(t);
        out.sort(Comparator.comparing(Topic::lastActivity).reversed());
        return out;
    }

    /** Slice [page*size, page*size+size) with page and size read from parameters at index i and i+1. */
    private static <T> List<T> slice(List<T> all, XmlRpcRequest req, int i) {
        int size = num(req, i + 1, 20), from = Math.max(0, num(req, i, 0)) * Math.max(size, 0);
        if (size <= 0 || from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private Object[] page(List<Topic> all, XmlRpcRequest req, int i, User me) {
        return structs(slice(all, req, i), me);
    }

    private Object[] structs(List<Topic> list, User me) {
        List<Object> out = new ArrayList<>();
        for (Topic t : list) out.add(topicStruct(t, me));
        return out.toArray();
    }

    private Map<String, Object> topicStruct(Topic t, User me) {
        User author = data.user(t.authorId);
        Forum f = data.forum(t.forumId);
        Map<String, Object> m = new HashMap<>();
        m.put("topic_id", t.id);
        m.put("forum_id", t.forumId);
        m.put("title", t.title);
        m.put("author_id", t.authorId);
        m.put("author_name", author == null ? "" : author.name);
        m.put("author_login", author == null ? "" : author.name);
        if (author != null) putIf(m, "avatar_url", author.avatarUrl);
        m.put("short_content", t.content.length() > 100 ? t.content.substring(0, 100) : t.content);
        m.put("post_date", t.postDate);
        if (!t.replies.isEmpty()) m.put("last_reply_date", t.lastActivity());
        m.put("reply_count", t.replies.size());
        m.put("view_count", t.viewCount);
        m.put("like_count", t.likeCount);
        m.put("is_closed", t.closed);
        m.put("is_deleted", t.deleted);
        m.put("is_sticky", t.sticky);
        m.put("is_announcement", t.announcement);
        m.put("is_subscribed", me != null && me.subscribedTopics.contains(t.id));
        m.put("is_unread", me == null || !me.readTopics.contains(t.id));
        m.put("participated", me != null && participated(t, me));
        m.put("is_accessible", f != null && f.accessible);
        return m;
    }

    private Map<String, Object> forumStruct(Forum f) {
        Map<String, Object> m = new HashMap<>();
        m.put("forum_id", f.id);
        m.put("parent_id", f.parentId);
        m.put("forum_name", f.name);
        m.put("description", f.description);
        m.put("is_category", f.category);
        m.put("is_accessible", f.accessible);
        putIf(m, "icon_url", f.iconUrl);
        return m;
    }

    private Map<String, Object> message(String id, String senderId, String subject, Date date, String content) {
        Map<String, Object> m = new HashMap<>();
        m.put("msg_id", id);
        m.put("sender", data.userName(senderId));
        m.put("subject", subject);
        m.put("date", date);
        m.put("content", content);
        return m;
    }
}
