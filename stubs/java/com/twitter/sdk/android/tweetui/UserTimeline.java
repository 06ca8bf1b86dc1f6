// Stands in for Twitter Kit's UserTimeline (a small working replacement): GET statuses/user_timeline.json.
package com.twitter.sdk.android.tweetui;

public final class UserTimeline extends ApiTimeline {
    private final String screenName;
    private final int count;

    private UserTimeline(String screenName, int count) {
        this.screenName = screenName;
        this.count = count;
    }

    @Override
    String path() {
        return "statuses/user_timeline.json?screen_name=" + enc(screenName) + "&count=" + count;
    }

    /**
     * Twitter Kit's builder also takes a user id and includeReplies and includeRetweets flags.
     */
    public static class Builder {
        private String screenName;
        private int count = DEFAULT_COUNT;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder maxItemsPerRequest(Integer maxItemsPerRequest) {
            this.count = maxItemsPerRequest == null ? DEFAULT_COUNT : maxItemsPerRequest;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName, count);
        }
    }
}
