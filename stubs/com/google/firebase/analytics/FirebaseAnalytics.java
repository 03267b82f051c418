package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.internal.measurement.f0_2;

/**
 * Stand-in for Firebase Analytics; its client a records the logged events.
 */
public final class FirebaseAnalytics {
    public final f0_2 a = new f0_2();

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
