/*
 * Stand-in for the ads SDK's internal logger: writes warnings to the platform log.
 */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class b {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
