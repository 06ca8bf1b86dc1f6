/*
 * Turns each forum module's XML-RPC calls into typed results and keeps per-module state in maps
 * keyed by module id; modules and their XML-RPC clients are made on first use and then reused.
 * Every request goes through call, so credentials that signIn or setCredentials put on a module's
 * client config ride along with all later calls of that module. getForumSession also makes the
 * module's session the context's current one, which signIn and isSignedIn read. Forum lists and
 * subscribed forums stay cached until syncModule records a module as changed and applyChanges
 * drops that module's caches.
 */
package app.core.service;

import com.appyet.context.ApplicationContext;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.api.ApiResults.ActionResult;
import app.core.api.ApiResults.DataResult;
import app.core.data.forum.ConversationPage;
import app.core.data.forum.ForumConversationItem;
import app.core.data.forum.ForumModule;
import app.core.data.forum.ForumStatsResult;
import app.core.data.forum.ForumSummary;
import app.core.data.forum.TopicSummary;
import app.core.service.entity.Topic;
import app.data.forum.ForumSession;

/**
 * Talks XML-RPC to each forum module's server and keeps the modules' state. The signed-in user
 * is sent with every call as HTTP basic credentials.
 */
public class ForumManager {
	/**
	 * Supplies configManager for module URLs and holds the current forum session that signIn works
	 * on.
	 */
	public final ApplicationContext context;
	/**
	 * Filled by getForumModule; nothing here removes an entry.
	 */
	public final Map<Long, ForumModule> modules = new HashMap<Long, ForumModule>();
	public final Map<Long, XmlRpcClient> clients = new HashMap<Long, XmlRpcClient>();
	/**
	 * An absent key means not fetched yet; updateSubscribedForums fills it and
	 * clearSubscriptionCache empties it.
	 */
	public final Map<Long, List<ForumSummary>> subscribedForums = new HashMap<Long, List<ForumSummary>>();
	/**
	 * Module ids found changed by syncModule and not yet applied; both users lock the list itself.
	 */
	public final List<Long> changedModules = new ArrayList<Long>();
	/**
	 * Sent with get_features; both stay null until setApiKey.
	 */
	public String appId;
	public String appKey;

	public ForumManager(ApplicationContext context) {
		this.context = context;
	}

	public synchronized ForumModule getForumModule(long moduleId) {
		// Synchronized, so concurrent first calls for one id share a single module; the URL is
		// read from configManager only when the module is created.
		ForumModule module = modules.get(moduleId);
		if (module == null) {
			module = new ForumModule();
			module.moduleId = moduleId;
			module.url = context.configManager.getForumUrl(moduleId);
			modules.put(moduleId, module);
		}
		return module;
	}

	/**
	 * The module's session, which becomes the application's current forum session.
	 */
	public synchronized ForumSession getForumSession(long moduleId) {
		ForumModule module = getForumModule(moduleId);
		if (module.session == null) {
			// A new session gets the module's current config map, which is still null before
			// loadConfig.
			module.session = new ForumSession(moduleId);
			module.session.config = module.config;
		}
		// Runs on every call, not only on creation, so the module asked for last becomes the one
		// signIn and isSignedIn use.
		context.forumSession = module.session;
		return module.session;
	}

	public void initModule(long moduleId) throws XmlRpcException {
		// The session exists first so loadConfig can hand it the fetched config.
		getForumSession(moduleId);
		loadConfig(moduleId);
	}

	public void loadConfig(long moduleId) throws XmlRpcException {
		ForumModule module = getForumModule(moduleId);
		// The reply must be a map; it replaces the old config on both the module and its session.
		module.config = (Map) call(moduleId, "get_config");
		if (module.session != null) {
			module.session.config = module.config;
		}
	}

	public boolean hasApiKey() {
		return appId != null && appKey != null;
	}

	public void setApiKey(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void loadFeatures(long moduleId) throws XmlRpcException {
		Map result = (Map) call(moduleId, "get_features", appId, appKey);
		// A reply without Boolean.TRUE under result throws with the server's text, null when
		// absent, and leaves the stored features as they were.
		if (!Boolean.TRUE.equals(result.get("result"))) {
			throw new XmlRpcException((String) result.get("result_text"));
		}
		getForumModule(moduleId).features = result;
	}

	public List<ForumSummary> loadForums(long moduleId) throws XmlRpcException {
		ForumModule module = getForumModule(moduleId);
		// Fetched once per module and reused until applyChanges sets it back to null.
		if (module.forums == null) {
			module.forums = toForums((Object[]) call(moduleId, "get_forums"));
		}
		return module.forums;
	}

	public ForumSummary getForum(long moduleId, String forumId) throws XmlRpcException {
		// Goes through loadForums, so the first lookup may fetch the list; null when no forum has
		// the id.
		for (ForumSummary forum : loadForums(moduleId)) {
			if (forum.id.equals(forumId)) {
				return forum;
			}
		}
		return null;
	}

	public List<TopicSummary> getTopics(long moduleId, String forumId, int page, int pageSize, String mode)
			throws XmlRpcException {
		// Arguments go in this order as positional XML-RPC parameters; the reply must be an array
		// of topic maps.
		return toTopics((Object[]) call(moduleId, "get_topics", forumId, page, pageSize, mode));
	}

	public List<TopicSummary> getLatestTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return toTopics((Object[]) call(moduleId, "get_latest_topics", page, pageSize));
	}

	public List<TopicSummary> getUnreadTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return toTopics((Object[]) call(moduleId, "get_unread_topics", page, pageSize));
	}

	public List<TopicSummary> getSubscribedTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return toTopics((Object[]) call(moduleId, "get_subscribed_topics", page, pageSize));
	}

	public List<TopicSummary> getParticipatedTopics(long moduleId, int page, int pageSize, String userName,
			String userId) throws XmlRpcException {
		// Base XML-RPC has no null value, so absent names are sent as empty strings.
		return toTopics((Object[]) call(moduleId, "get_participated_topics", page, pageSize,
				nonNull(userName), nonNull(userId)));
	}

	public List<TopicSummary> searchTopics(long moduleId, int page, int pageSize, String query)
			throws XmlRpcException {
		// Here the query comes before the paging values.
		return toTopics((Object[]) call(moduleId, "search_topics", nonNull(query), page, pageSize));
	}

	public DataResult<List<TopicSummary>> getTopicsStartedBy(long moduleId, String userName, String userId)
			throws XmlRpcException {
		// Unlike the plain list calls, this reply is a map whose result flag decides whether its
		// topics are read.
		return topicsResult((Map) call(moduleId, "get_user_topics", nonNull(userName), nonNull(userId)));
	}

	public DataResult<List<TopicSummary>> getTopicsRepliedBy(long moduleId, String userName, String userId)
			throws XmlRpcException {
		return topicsResult((Map) call(moduleId, "get_user_reply_topics", nonNull(userName), nonNull(userId)));
	}

	/**
	 * Fetches the subscribed forums unless they are cached already.
	 */
	public void updateSubscribedForums(long moduleId) throws XmlRpcException {
		// Keyed on presence rather than value, so a module is fetched at most once until its entry
		// is removed.
		if (!subscribedForums.containsKey(moduleId)) {
			subscribedForums.put(moduleId, toForums((Object[]) call(moduleId, "get_subscribed_forums")));
		}
	}

	public List<ForumSummary> getSubscribedForums(long moduleId) {
		// Null when updateSubscribedForums has not run for the module or its cache was cleared.
		return subscribedForums.get(moduleId);
	}

	public void clearSubscriptionCache(long moduleId) {
		subscribedForums.remove(moduleId);
	}

	public ActionResult subscribeTopic(long moduleId, String topicId) throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "subscribe_topic", topicId));
	}

	public ActionResult unsubscribeTopic(long moduleId, String topicId) throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "unsubscribe_topic", topicId));
	}

	public Topic getTopic(long moduleId, String topicId) throws XmlRpcException {
		// Only five keys are read; anything else in the reply is ignored.
		Map map = (Map) call(moduleId, "get_topic", topicId);
		Topic topic = new Topic();
		topic.topicId = (String) map.get("topic_id");
		topic.forumId = (String) map.get("forum_id");
		topic.title = (String) map.get("title");
		topic.authorName = (String) map.get("author_name");
		topic.content = (String) map.get("content");
		return topic;
	}

	public ActionResult renameTopic(long moduleId, String topicId, String title) throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "rename_topic", topicId, title));
	}

	public ActionResult reportTopic(long moduleId, String topicId, String message) throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "report_topic", topicId, message));
	}

	public ActionResult newTopic(long moduleId, String forumId, String subject, String message)
			throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "new_topic", forumId, subject, message));
	}

	public boolean isSignedIn() {
		// Asks about the current session, the module getForumSession last touched, not a given
		// module.
		return context.forumSession != null && context.forumSession.isSignedIn();
	}

	/**
	 * Signs the current session's user in; afterwards every call of the module carries the
	 * credentials. Missing credentials give a failed result without a call.
	 */
	public ActionResult signIn(String email, String password) throws XmlRpcException {
		ActionResult result = new ActionResult();
		// Missing input returns success false with a null message and sends nothing.
		if (email == null || password == null || context.forumSession == null) {
			return result;
		}
		long moduleId = context.forumSession.moduleId;
		// Credentials are set before the call, so the login request itself carries them as basic
		// auth.
		setCredentials(moduleId, email, password);
		Map map = (Map) call(moduleId, "login", email, password);
		actionResult(result, map);
		if (result.success) {
			context.forumSession.user = toUser(map);
		} else {
			// On failure they are removed again, so later calls of the module go without a user.
			setCredentials(moduleId, null, null);
		}
		return result;
	}

	public ActionResult signUp(long moduleId, String userName, String email, String password)
			throws XmlRpcException {
		return actionResult(new ActionResult(), (Map) call(moduleId, "register", userName, email, password));
	}

	public void loadUser(long moduleId) throws XmlRpcException {
		ForumSession session = getForumSession(moduleId);
		// A client with no basic user name counts as signed out: the user is cleared without a
		// call.
		if (((XmlRpcClientConfigImpl) getClient(moduleId).getClientConfig()).getBasicUserName() == null) {
			session.user = null;
			return;
		}
		Map map = (Map) call(moduleId, "get_user_info");
		// The user is kept only when the reply's result is Boolean.TRUE.
		session.user = Boolean.TRUE.equals(map.get("result")) ? toUser(map) : null;
	}

	/**
	 * Brings the module in line with its session: a session without a user stops sending
	 * credentials. Returns whether the module changed; applyChanges then drops its cached data.
	 */
	public boolean syncModule(long moduleId) {
		ForumModule module = getForumModule(moduleId);
		XmlRpcClientConfigImpl config = (XmlRpcClientConfigImpl) getClient(moduleId).getClientConfig();
		// True only when the session exists, has no user, and the client still sends a user name;
		// e.g. after the user is cleared, the first sync returns true and removes the credentials,
		// so a second sync returns false.
		boolean changed = module.session != null && module.session.user == null
				&& config.getBasicUserName() != null;
		if (changed) {
			setCredentials(moduleId, null, null);
			synchronized (changedModules) {
				changedModules.add(moduleId);
			}
		}
		return changed;
	}

	public void applyChanges() {
		synchronized (changedModules) {
			// Each recorded module loses its subscribed forums and forum list, so the next
			// updateSubscribedForums and loadForums fetch them again; clearing the list makes each
			// change apply once.
			for (Long moduleId : changedModules) {
				clearSubscriptionCache(moduleId);
				getForumModule(moduleId).forums = null;
			}
			changedModules.clear();
		}
	}

	public DataResult<List<ForumSession.User>> getMembers(long moduleId) throws XmlRpcException {
		DataResult<List<ForumSession.User>> result = new DataResult<List<ForumSession.User>>();
		result.data = new ArrayList<ForumSession.User>();
		// The reply must be an array of user maps; success is set true whenever no exception is
		// thrown.
		for (Object item : (Object[]) call(moduleId, "get_members")) {
			result.data.add(toUser((Map) item));
		}
		result.success = true;
		return result;
	}

	/**
	 * The signed-in user's private messages, or one conversation's messages when an id is given,
	 * as items holding sender, subject and date.
	 */
	public List<ForumConversationItem> getMessages(long moduleId, String conversationId) throws XmlRpcException {
		// A null id lists the messages; any other id fetches that conversation.
		Object[] items = conversationId == null ? (Object[]) call(moduleId, "get_messages")
				: (Object[]) call(moduleId, "get_conversation", conversationId);
		List<ForumConversationItem> messages = new ArrayList<ForumConversationItem>();
		for (Object item : items) {
			Map map = (Map) item;
			ForumConversationItem message = new ForumConversationItem();
			// A message's msg_id goes into conversationId and its sender into author.
			message.conversationId = (String) map.get("msg_id");
			message.author = (String) map.get("sender");
			message.title = (String) map.get("subject");
			message.date = (Date) map.get("date");
			messages.add(message);
		}
		return messages;
	}

	public DataResult<ConversationPage> getConversationPage(long moduleId, int page, int pageSize)
			throws XmlRpcException {
		Map map = (Map) call(moduleId, "get_conversations", page, pageSize);
		DataResult<ConversationPage> result = new DataResult<ConversationPage>();
		actionResult(result, map);
		if (result.success) {
			result.data = new ConversationPage();
			result.data.conversations = new ArrayList<ForumConversationItem>();
			// Conversations are read only on success, and the reply must then hold them as an
			// array under conversations.
			for (Object item : (Object[]) map.get("conversations")) {
				Map c = (Map) item;
				ForumConversationItem conversation = new ForumConversationItem();
				conversation.conversationId = (String) c.get("conversation_id");
				conversation.title = (String) c.get("title");
				conversation.author = (String) c.get("author");
				conversation.date = (Date) c.get("date");
				// The participants map is copied into a new HashMap.
				conversation.authorInfo = new HashMap((Map) c.get("participants"));
				result.data.conversations.add(conversation);
			}
		}
		return result;
	}

	public ActionResult newConversation(long moduleId, String recipients, String subject, String message)
			throws XmlRpcException {
		return actionResult(new ActionResult(),
				(Map) call(moduleId, "new_conversation", recipients, subject, message));
	}

	public DataResult<ForumStatsResult> getStatistics(long moduleId) throws XmlRpcException {
		Map map = (Map) call(moduleId, "get_statistics");
		DataResult<ForumStatsResult> result = new DataResult<ForumStatsResult>();
		actionResult(result, map);
		if (result.success) {
			result.data = new ForumStatsResult();
			// Each count must be an Integer or absent; an absent one stays null.
			result.data.totalThreads = (Integer) map.get("total_threads");
			result.data.totalPosts = (Integer) map.get("total_posts");
			result.data.totalMembers = (Integer) map.get("total_members");
			result.data.activeMembers = (Integer) map.get("active_members");
			result.data.totalOnline = (Integer) map.get("total_online");
			result.data.guestOnline = (Integer) map.get("guest_online");
		}
		return result;
	}

	public synchronized XmlRpcClient getClient(long moduleId) {
		XmlRpcClient client = clients.get(moduleId);
		if (client == null) {
			// Built once per module under the lock; later calls reuse it together with its
			// credentials.
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			try {
				// A URL that cannot be parsed surfaces as IllegalArgumentException wrapping the
				// cause.
				config.setServerURL(new URL(getForumModule(moduleId).url));
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex);
			}
			// Timeouts are in milliseconds: 15 seconds to connect, 30 to wait for the reply.
			config.setConnectionTimeout(15000);
			config.setReplyTimeout(30000);
			client = new XmlRpcClient();
			client.setConfig(config);
			clients.put(moduleId, client);
		}
		return client;
	}

	public void setCredentials(long moduleId, String userName, String password) {
		// The config is shared by every later call of the module, so this changes them all;
		// passing nulls, as signIn and syncModule do, removes the credentials.
		XmlRpcClientConfigImpl config = (XmlRpcClientConfigImpl) getClient(moduleId).getClientConfig();
		config.setBasicUserName(userName);
		config.setBasicPassword(password);
	}

	public Object call(long moduleId, String method, Object... params) throws XmlRpcException {
		// Every server call passes through here; params go as positional parameters.
		return getClient(moduleId).execute(method, params);
	}

	public static ActionResult actionResult(ActionResult result, Map map) {
		// Success needs Boolean.TRUE under result; a missing key or any other value counts as
		// failure.
		result.success = Boolean.TRUE.equals(map.get("result"));
		result.message = (String) map.get("result_text");
		return result;
	}

	public static DataResult<List<TopicSummary>> topicsResult(Map map) {
		DataResult<List<TopicSummary>> result = new DataResult<List<TopicSummary>>();
		actionResult(result, map);
		if (result.success) {
			// Topics are read only on success.
			result.data = toTopics((Object[]) map.get("topics"));
		}
		return result;
	}

	public static ForumSession.User toUser(Map map) {
		ForumSession.User user = new ForumSession.User();
		user.userId = (String) map.get("user_id");
		user.userName = (String) map.get("user_name");
		user.email = (String) map.get("email");
		user.avatarUrl = (String) map.get("avatar_url");
		return user;
	}

	public static List<ForumSummary> toForums(Object[] items) {
		List<ForumSummary> forums = new ArrayList<ForumSummary>();
		for (Object item : items) {
			Map map = (Map) item;
			ForumSummary forum = new ForumSummary();
			forum.id = (String) map.get("forum_id");
			forum.parentId = (String) map.get("parent_id");
			forum.name = (String) map.get("forum_name");
			forum.description = (String) map.get("description");
			forum.icon = (String) map.get("icon_url");
			// is_category is true only for Boolean.TRUE, while is_accessible is false only for
			// Boolean.FALSE, so a missing key leaves the forum accessible.
			forum.isCategory = Boolean.TRUE.equals(map.get("is_category"));
			forum.isAccessible = !Boolean.FALSE.equals(map.get("is_accessible"));
			forums.add(forum);
		}
		return forums;
	}

	public static List<TopicSummary> toTopics(Object[] items) {
		List<TopicSummary> topics = new ArrayList<TopicSummary>();
		for (Object item : items) {
			Map map = (Map) item;
			TopicSummary topic = new TopicSummary();
			topic.topicId = (String) map.get("topic_id");
			topic.forumId = (String) map.get("forum_id");
			topic.title = (String) map.get("title");
			topic.authorId = (String) map.get("author_id");
			topic.authorName = (String) map.get("author_name");
			topic.authorLoginName = (String) map.get("author_login");
			topic.avatarUrl = (String) map.get("avatar_url");
			topic.shortContent = (String) map.get("short_content");
			topic.postDate = (Date) map.get("post_date");
			topic.lastReplyDate = (Date) map.get("last_reply_date");
			// Missing counts become 0 through count.
			topic.replyCount = count(map.get("reply_count"));
			topic.viewCount = count(map.get("view_count"));
			topic.likeCount = count(map.get("like_count"));
			topic.isSticky = Boolean.TRUE.equals(map.get("is_sticky"));
			topic.isAnnouncement = Boolean.TRUE.equals(map.get("is_announcement"));
			topic.isClosed = Boolean.TRUE.equals(map.get("is_closed"));
			topic.isDeleted = Boolean.TRUE.equals(map.get("is_deleted"));
			topic.isSubscribed = Boolean.TRUE.equals(map.get("is_subscribed"));
			topic.isUnread = Boolean.TRUE.equals(map.get("is_unread"));
			// As in toForums, only an explicit Boolean.FALSE makes the topic inaccessible.
			topic.isAccessible = !Boolean.FALSE.equals(map.get("is_accessible"));
			topic.participated = Boolean.TRUE.equals(map.get("participated"));
			topics.add(topic);
		}
		return topics;
	}

	public static int count(Object value) {
		// Null gives 0; any other value must be an Integer or the cast throws.
		return value == null ? 0 : (Integer) value;
	}

	public static String nonNull(String value) {
		// Null becomes the empty string; other values pass unchanged.
		return value == null ? "" : value;
	}
}
