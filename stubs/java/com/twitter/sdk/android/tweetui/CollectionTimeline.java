// Stands in for Twitter Kit's CollectionTimeline (a small working replacement): GET collections/entries.json.
package com.twitter.sdk.android.tweetui;

public final class CollectionTimeline extends ApiTimeline {
    private final long id;

    private CollectionTimeline(long id) {
        this.id = id;
    }

    @Override
    String path() {
        return "collections/entries.json?id=" + id + "&count=" + DEFAULT_COUNT;
    }

    /**
     * Lacks Twitter Kit's maxItemsPerRequest, so every request asks for DEFAULT_COUNT.
     */
    public static class Builder {
        private Long id;

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public CollectionTimeline build() {
            if (id == null) {
                throw new IllegalStateException("collection id must not be null");
            }
            return new CollectionTimeline(id);
        }
    }
}
