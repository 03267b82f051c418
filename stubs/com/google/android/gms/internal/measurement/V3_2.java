package com.google.android.gms.internal.measurement;

import provider.Provider;

/**
 * Stand-in for a measurement flag group's supplier; getting it loads nothing here.
 */
public final class V3_2 {
    public static final Provider o = () -> Boolean.TRUE;
}
