package com.appyet.metadata;

/**
 * A Twitter module's settings: the keys and which timeline it shows.
 */
public class MetadataModuleTwitter {
	public String ConsumerKey;
	public String ConsumerSecret;
	public String TimelineType;
	public String TimelineTypeValue1;
	public String TimelineTypeValue2;
}
