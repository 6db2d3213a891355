/*
 * Holds two constant boolean switches, both set to true.
 */
package com.lantelor.texthearpersonal;

public class FeatureFlags {

    public static final Boolean flagOne = true;
    public static final Boolean flagTwo = true;

}
