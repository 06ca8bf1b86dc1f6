// Stands in for Twitter Kit's SearchTimeline (a small working replacement): GET search/tweets.json.
package com.twitter.sdk.android.tweetui;

public final class SearchTimeline extends ApiTimeline {
    private final String query;

    private SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    String path() {
        return "search/tweets.json?q=" + enc(query) + "&count=" + DEFAULT_COUNT;
    }

    /**
     * Takes only a query; Twitter Kit's builder also sets count and language.
     */
    public static class Builder {
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            if (query == null) {
                throw new IllegalStateException("query must not be null");
            }
            return new SearchTimeline(query);
        }
    }
}
