/*
 * Stand-in for the ads SDK's internal precondition helper: a null check that throws with the
 * given message.
 */
package com.google.android.gms.common.internal;

public final class b {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
