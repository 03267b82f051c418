package com.google.android.gms.internal.measurement;

import android.os.Bundle;

/**
 * Stand-in for Firebase Analytics' log-event operation: an event name and its parameters.
 */
public final class q0_2 {
    public final f0_2 client;
    public final String origin;
    public final String name;
    public final Bundle params;
    public final boolean flag;

    public q0_2(f0_2 client, String origin, String name, Bundle params, boolean flag) {
        this.client = client;
        this.origin = origin;
        this.name = name;
        this.params = params;
        this.flag = flag;
    }
}
