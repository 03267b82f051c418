package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a measurement flag holding the default value of its type.
 */
public final class X3_2 {
    public static final j4_2 g = new j4_2(Boolean.FALSE);
}
