package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a measurement flag holding the default value of its type.
 */
public final class a3_2 {
    public static final j4_2 a = new j4_2(0L);
}
