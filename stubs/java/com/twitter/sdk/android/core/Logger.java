// Stands in for Twitter Kit's Logger (a small working replacement).
package com.twitter.sdk.android.core;

public interface Logger {
    /** Logs msg at an android.util.Log priority (Log.ERROR, Log.DEBUG, ...). */
    void log(int priority, String tag, String msg);
}
