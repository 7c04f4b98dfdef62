package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics: the served versions need AndroidX, which this support-library
 * app can't mix in, and the analytics service can't be had here. Each event goes to the log.
 */
public final class FirebaseAnalytics {
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    private FirebaseAnalytics() {
    }

    /**
     * Each call gives a new instance, unlike Firebase's shared one.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
