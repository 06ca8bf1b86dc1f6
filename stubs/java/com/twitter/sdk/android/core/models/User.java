// Stands in for Twitter Kit's User model (a small working replacement): name and screen name only.
package com.twitter.sdk.android.core.models;

public class User {
    public final String name;
    public final String screenName;

    public User(String name, String screenName) {
        this.name = name;
        this.screenName = screenName;
    }
}
