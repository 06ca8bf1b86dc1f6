// Stands in for Twitter Kit's TwitterException (a small working replacement).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
