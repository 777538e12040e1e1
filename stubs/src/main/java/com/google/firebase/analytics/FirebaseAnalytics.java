// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (Google Analytics for Firebase), which sends to
// Google's servers. Plain stand-in: logEvent only keeps the events in memory (getLoggedEvents, for tests).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    private FirebaseAnalytics() {}

    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public synchronized void logEvent(String name, Bundle params) { events.add(Pair.create(name, params)); }

    public synchronized List<Pair<String, Bundle>> getLoggedEvents() { return new ArrayList<>(events); }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }
}
