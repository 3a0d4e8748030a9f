// Stand-in for the analytics library's tracker: a plain stand-in for the analytics service.
// It sends nothing; each call only writes a log line.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
        Log.i(TAG, "startNewSession " + accountId);
    }

    public void trackPageView(String page) {
        Log.i(TAG, "trackPageView " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, "trackEvent " + category + " / " + action + " / " + label + " / " + value);
    }

    /**
     * Always returns false here; the library's tracker returns whether a dispatch was started.
     */
    public boolean dispatch() {
        Log.i(TAG, "dispatch: nothing is sent");
        return false;
    }

    public void stopSession() {
        Log.i(TAG, "stopSession");
    }
}
