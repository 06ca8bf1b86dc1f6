// Stands in for Twitter Kit's TwitterAuthConfig (a small working replacement).
package com.twitter.sdk.android.core;

public final class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Keeps null values; Twitter Kit's constructor throws instead.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
