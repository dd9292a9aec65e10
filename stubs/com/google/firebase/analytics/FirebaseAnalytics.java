// Stand-in for Firebase Analytics (not served by Maven Central): keeps the collection flag.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /**
     * Starts false here, where Firebase collects by default unless the app's manifest turns
     * collection off.
     */
    private volatile boolean analyticsCollectionEnabled;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return analyticsCollectionEnabled;
    }
}
