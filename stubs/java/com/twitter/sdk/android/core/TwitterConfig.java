// Stands in for Twitter Kit's TwitterConfig (a small working replacement).
package com.twitter.sdk.android.core;

import android.content.Context;

public final class TwitterConfig {
    private final Context context;
    private final Logger logger;
    private final TwitterAuthConfig authConfig;
    private final boolean debug;

    private TwitterConfig(Context context, Logger logger, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.logger = logger;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return logger;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return authConfig;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Twitter Kit's builder also takes an executorService; this one has no such option.
     */
    public static final class Builder {
        private final Context context;
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, logger != null ? logger : new DefaultLogger(android.util.Log.ERROR),
                    authConfig, debug);
        }
    }
}
