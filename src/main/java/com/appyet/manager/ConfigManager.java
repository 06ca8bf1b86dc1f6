/*
 * The constructor reads res/raw/app_config.json once, keeps the whole JSON object and builds one
 * Module per entry of its Modules array. The other methods answer from those two: module lookup by
 * id, forum URL, app id and key, Twitter metadata by guid, and two display settings with defaults
 * of 1.
 */
package com.appyet.manager;

import android.content.Context;
import android.preference.PreferenceManager;

import com.appyet.data.Module;
import com.appyet.metadata.MetadataModuleTwitter;
import com.paul.waiganjo.kikuyu.gospel.songs.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.core.data.forum.ForumModule;

/**
 * The app configuration shipped in res/raw/app_config.json: modules, their metadata, menus and
 * settings. The preference FORUM_URL_<moduleId> points a forum module at another server.
 */
public class ConfigManager {
	public final Context context;
	public final JSONObject config;
	public final List<Module> modules = new ArrayList<Module>();

	public ConfigManager(Context context) {
		this.context = context;
		try {
			InputStream in = context.getResources().openRawResource(R.raw.app_config);
			// The \A delimiter makes the Scanner return the whole stream as one token. An empty
			// resource makes next() throw, which surfaces as the IllegalStateException below.
			config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			JSONArray items = config.getJSONArray("Modules");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Module module = new Module();
				// ModuleId, Guid, Name and Type are required, so one missing key fails the whole
				// constructor. ForumUrl, AppId and AppKey default to null.
				module.moduleId = item.getLong("ModuleId");
				module.guid = item.getString("Guid");
				module.name = item.getString("Name");
				module.type = item.getString("Type");
				module.forumUrl = item.optString("ForumUrl", null);
				module.appId = item.optString("AppId", null);
				module.appKey = item.optString("AppKey", null);
				modules.add(module);
			}
		} catch (Exception ex) {
			// Any read or parse failure is thrown on, so ApplicationContext.onCreate, which builds
			// this first, fails with it.
			throw new IllegalStateException("Cannot read the app configuration", ex);
		}
	}

	public Module getModule(long moduleId) {
		for (Module module : modules) {
			// If two entries share an id, the first one wins; null is returned when none matches.
			if (module.moduleId == moduleId) {
				return module;
			}
		}
		return null;
	}

	public String getForumUrl(long moduleId) {
		// A stored FORUM_URL_<id> preference wins, and the configured ForumUrl is only the
		// default.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("FORUM_URL_" + moduleId, getModule(moduleId).forumUrl);
	}

	public String getForumAppId(ForumModule module) {
		return getModule(module.moduleId).appId;
	}

	public String getForumAppKey(ForumModule module) {
		return getModule(module.moduleId).appKey;
	}

	public MetadataModuleTwitter getTwitterMetadata(String guid) {
		JSONArray items = config.optJSONArray("Modules");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			// Entries are matched by Guid, not id, and only those with a Metadata key count.
			// Missing keys inside it become empty strings through optString.
			if (guid.equals(item.optString("Guid")) && item.has("Metadata")) {
				JSONObject data = item.optJSONObject("Metadata");
				MetadataModuleTwitter metadata = new MetadataModuleTwitter();
				metadata.ConsumerKey = data.optString("ConsumerKey");
				metadata.ConsumerSecret = data.optString("ConsumerSecret");
				metadata.TimelineType = data.optString("TimelineType");
				metadata.TimelineTypeValue1 = data.optString("TimelineTypeValue1");
				metadata.TimelineTypeValue2 = data.optString("TimelineTypeValue2");
				return metadata;
			}
		}
		return null;
	}

	/**
	 * 1 puts search in the options menu, 2 shows the search bar in the app bar.
	 */
	public int getSearchMode() {
		return config.optInt("SearchMode", 1);
	}

	/**
	 * 1 shows round thumbnails, anything else rounded corners.
	 */
	public int getThumbnailStyle() {
		return config.optInt("ThumbnailStyle", 1);
	}
}
