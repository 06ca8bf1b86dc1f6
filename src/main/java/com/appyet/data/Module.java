package com.appyet.data;

/**
 * A module of the app as the configuration lists it: a forum or a Twitter timeline.
 */
public class Module {
	public long moduleId;
	public String guid;
	public String name;
	public String type;
	public String forumUrl;
	public String appId;
	public String appKey;

	public String getName() {
		return name;
	}

	public String getGuid() {
		return guid;
	}
}
