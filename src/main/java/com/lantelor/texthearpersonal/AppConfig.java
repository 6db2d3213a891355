package com.lantelor.texthearpersonal;

/**
 * Capitalization after a sentence end is on; the status bar stays shown.
 */
public class AppConfig {

    /**
     * Boxed Booleans. They unbox wherever read as a condition, and being initialized finals they
     * are never null.
     */
    public static final Boolean capitalizationEnabled = true;
    public static final Boolean hideStatusBar = false;

}
