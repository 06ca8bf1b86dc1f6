// Stands in for Twitter Kit's TweetTimelineListAdapter (a small working replacement): a ListView adapter over a timeline's tweets.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.Collections;
import java.util.List;

public class TweetTimelineListAdapter extends BaseAdapter {
    private final Context context;
    private final Timeline<Tweet> timeline;
    private final int styleResId;
    private final Callback<Tweet> actionCallback;
    private List<Tweet> tweets = Collections.emptyList();
    /** Only the newest load may replace the items; touched on the main looper only. */
    private int loadsStarted;

    TweetTimelineListAdapter(Context context, Timeline<Tweet> timeline, int styleResId, Callback<Tweet> actionCallback) {
        this.context = context;
        this.timeline = timeline;
        this.styleResId = styleResId;
        this.actionCallback = actionCallback;
    }

    /** The style resource rows are drawn with (R.style.tw__TweetDarkStyle or tw__TweetLightStyle). */
    public int getViewStyle() {
        return styleResId;
    }

    /** Reloads the newest tweets; cb (may be null) gets the result on the main looper. */
    public void refresh(final Callback<TimelineResult<Tweet>> cb) {
        load(cb);
    }

    /**
     * Only the newest page is ever fetched; Twitter Kit's adapter also loads older tweets as the
     * list scrolls toward its end.
     */
    private void load(final Callback<TimelineResult<Tweet>> cb) {
        // build() may run off the main thread, so the counter is read under the adapter lock.
        final int load;
        synchronized (this) {
            load = ++loadsStarted;
        }
        timeline.load(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                synchronized (TweetTimelineListAdapter.this) {
                    if (load == loadsStarted) {
                        tweets = result.data.items;
                    }
                }
                notifyDataSetChanged();
                if (cb != null) {
                    cb.success(result);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                if (cb != null) {
                    cb.failure(exception);
                }
            }
        });
    }

    @Override
    public synchronized int getCount() {
        return tweets.size();
    }

    @Override
    public synchronized Tweet getItem(int position) {
        return tweets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    /**
     * Each row is three plain TextViews (name and screen name, text, raw creation time); Twitter
     * Kit draws rows as tweet views with avatar, media and actions.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView[] fields;
        View row = convertView;
        if (row == null || !(row.getTag() instanceof TextView[])) {
            Context themed = new ContextThemeWrapper(context, styleResId);
            // Attribute ids ascending, as obtainStyledAttributes requires: textColor < background.
            TypedArray style = themed.obtainStyledAttributes(styleResId,
                    new int[]{android.R.attr.textColor, android.R.attr.background});
            LinearLayout layout = new LinearLayout(themed);
            layout.setOrientation(LinearLayout.VERTICAL);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            if (style.hasValue(1)) {
                layout.setBackground(style.getDrawable(1));
            }
            fields = new TextView[3];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new TextView(themed);
                if (style.hasValue(0)) {
                    fields[i].setTextColor(style.getColorStateList(0));
                }
                fields[i].setBackground(null);
                layout.addView(fields[i], new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            style.recycle();
            layout.setTag(fields);
            row = layout;
        } else {
            fields = (TextView[]) row.getTag();
        }
        Tweet tweet = getItem(position);
        String name = tweet.user == null ? "" : tweet.user.name;
        String screenName = tweet.user == null ? "" : tweet.user.screenName;
        fields[0].setText(name + " @" + screenName);
        fields[1].setText(tweet.text);
        fields[2].setText(tweet.createdAt);
        return row;
    }

    public static class Builder {
        private final Context context;
        private Timeline<Tweet> timeline;
        private int styleResId = com.twitter.sdk.android.R.style.tw__TweetLightStyle;
        private Callback<Tweet> actionCallback;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        public Builder setViewStyle(int styleResId) {
            this.styleResId = styleResId;
            return this;
        }

        public Builder setOnActionCallback(Callback<Tweet> actionCallback) {
            this.actionCallback = actionCallback;
            return this;
        }

        /**
         * Builds the adapter and starts loading the first page. Safe off the main thread: no view is
         * touched here, and the action callback gets success (first tweet or null) or failure on the
         * main looper.
         */
        public TweetTimelineListAdapter build() {
            if (timeline == null) {
                throw new IllegalStateException("timeline must not be null");
            }
            final TweetTimelineListAdapter adapter =
                    new TweetTimelineListAdapter(context, timeline, styleResId, actionCallback);
            // The action callback fires once, with the first loaded tweet or null; in Twitter Kit
            // it reports the outcome of tweet actions such as favoriting instead.
            adapter.load(new Callback<TimelineResult<Tweet>>() {
                @Override
                public void success(Result<TimelineResult<Tweet>> result) {
                    if (adapter.actionCallback != null) {
                        List<Tweet> items = result.data.items;
                        adapter.actionCallback.success(new Result<>(items.isEmpty() ? null : items.get(0)));
                    }
                }

                @Override
                public void failure(TwitterException exception) {
                    if (adapter.actionCallback != null) {
                        adapter.actionCallback.failure(exception);
                    }
                }
            });
            return adapter;
        }
    }
}
