package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a measurement flag: a() gives its value, the default of its type. The static a is
 * one such flag.
 */
public final class j4_2 {
    public static final j4_2 a = new j4_2(Boolean.FALSE);

    public final Object value;

    public j4_2(Object value) {
        this.value = value;
    }

    public Object a() {
        return this.value;
    }
}
