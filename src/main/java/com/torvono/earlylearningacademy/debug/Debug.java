package com.torvono.earlylearningacademy.debug;

/**
 * Debugging utility class.
 * Provides various debug settings.
 */
public class Debug {
    /**
     * Whether or not this is a debug build.
     */
    public static final boolean ENABLED = false;

    /**
     * If true, we use the most verbose error messages.
     */
    public static final boolean VERBOSE_ERRORS = false || ENABLED;

    /**
     * If true, sound logging is verbose.
     */
    public static final boolean VERBOSE_SOUND_LOGS = false && ENABLED;

    /**
     * If true, adobe will print all analytic messages.
     */
    public static final boolean ADOBE_DEBUG = false && ENABLED;

    /**
     * If true, swrve will print all levels.
     */
    public static final boolean SWRVE_DEBUG = ENABLED;
}
