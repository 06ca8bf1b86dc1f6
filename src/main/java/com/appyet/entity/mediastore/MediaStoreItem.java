package com.appyet.entity.mediastore;

/**
 * A local media entry: a group row (type 0) or a file row.
 */
public class MediaStoreItem {
	public int type;
	public String name;
	public String path;
	public String artworkUri;
	public long duration;
}
