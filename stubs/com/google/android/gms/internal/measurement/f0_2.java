package com.google.android.gms.internal.measurement;

import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the measurement client inside Firebase Analytics: b() records each logged event
 * and writes it to the log.
 */
public final class f0_2 {
    public final ArrayList<q0_2> events = new ArrayList<>();

    public void b(q0_2 event) {
        this.events.add(event);
        Log.i("FA", "Logging event: " + event.name + " " + event.params);
    }
}
