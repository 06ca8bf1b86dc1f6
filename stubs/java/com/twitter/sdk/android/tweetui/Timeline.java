// Stands in for Twitter Kit's Timeline (a small working replacement): a source of items loaded asynchronously.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {
    /** Loads the newest page off the main thread; cb is called on the main looper. */
    void load(Callback<TimelineResult<T>> cb);
}
