package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Stand-in for Firebase Analytics: logEvent records each event (name and parameters) in events
 * and writes it to the log.
 */
public final class FirebaseAnalytics {
    public final ArrayList<Pair<String, Bundle>> events = new ArrayList<>();

    /**
     * Gives a new instance on each call, unlike Firebase, which returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        this.events.add(new Pair<>(name, params));
        Log.i("FA", "Logging event: " + name + " " + params);
    }
}
