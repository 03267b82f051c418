package com.google.android.gms.internal.measurement;

/**
 * Stand-in for measurement flags, each holding the default value of its type.
 */
public final class U2_2 {
    public static final j4_2 V = new j4_2("");
    public static final j4_2 U = new j4_2(0L);
    public static final j4_2 k = new j4_2(0L);
    public static final j4_2 i = new j4_2("");
    public static final j4_2 y = new j4_2("");
}
