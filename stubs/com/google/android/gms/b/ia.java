/*
 * Stand-in for the ads SDK's internal class marker annotation.
 */
package com.google.android.gms.b;

public @interface ia {
}
