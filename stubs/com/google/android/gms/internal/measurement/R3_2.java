package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a measurement flag holding the default value of its type.
 */
public final class R3_2 {
    public static final j4_2 e = new j4_2("");
}
