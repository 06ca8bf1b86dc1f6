/*
 * Holds one module's server URL, fetched config and features, cached forum list and session, as
 * ForumManager fills them; each check returns false while the map or session it reads is null.
 */
package app.core.data.forum;

import java.util.List;
import java.util.Map;

import app.data.forum.ForumSession;

/**
 * A forum module's state: its server, configuration, features, forums and session.
 */
public class ForumModule {
	public long moduleId;
	public String url;
	public Map config;
	public Map features;
	public List<ForumSummary> forums;
	public ForumSession session;

	public boolean isSignedIn() {
		return session != null && session.isSignedIn();
	}

	public boolean supportsPermissions() {
		return config != null && Boolean.TRUE.equals(config.get("permissions"));
	}

	public boolean isGuestSearchAllowed() {
		return session != null && session.canGuestSearch();
	}
}
