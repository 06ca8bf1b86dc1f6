// Stands in for Twitter Kit's Tweet model (a small working replacement): only what the timeline rows show.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    /** ISO-8601 creation time as sent by the API. */
    public final String createdAt;
    public final String text;
    public final User user;

    public Tweet(long id, String createdAt, String text, User user) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
    }
}
