// Stands in for Twitter Kit's TwitterListTimeline (a small working replacement): GET lists/statuses.json.
package com.twitter.sdk.android.tweetui;

public final class TwitterListTimeline extends ApiTimeline {
    private final String slug;
    private final String ownerScreenName;

    private TwitterListTimeline(String slug, String ownerScreenName) {
        this.slug = slug;
        this.ownerScreenName = ownerScreenName;
    }

    @Override
    String path() {
        return "lists/statuses.json?slug=" + enc(slug) + "&owner_screen_name=" + enc(ownerScreenName)
                + "&count=" + DEFAULT_COUNT;
    }

    /**
     * Takes only slug plus owner screen name; Twitter Kit's builder also accepts a list id or
     * owner id.
     */
    public static class Builder {
        private String slug;
        private String ownerScreenName;

        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) {
            this.slug = slug;
            this.ownerScreenName = ownerScreenName;
            return this;
        }

        public TwitterListTimeline build() {
            if (slug == null || ownerScreenName == null) {
                throw new IllegalStateException("slug and owner screen name must not be null");
            }
            return new TwitterListTimeline(slug, ownerScreenName);
        }
    }
}
