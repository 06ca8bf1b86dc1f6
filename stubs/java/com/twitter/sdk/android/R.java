// Stands in for Twitter Kit's R (a small working replacement): the two tweet styles, defined in stubs/res/values/tw_styles.xml and compiled into the app's R.
package com.twitter.sdk.android;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int tw__TweetDarkStyle = com.paul.waiganjo.kikuyu.gospel.songs.app.R.style.tw__TweetDarkStyle;
        public static final int tw__TweetLightStyle = com.paul.waiganjo.kikuyu.gospel.songs.app.R.style.tw__TweetLightStyle;

        private style() {
        }
    }
}
