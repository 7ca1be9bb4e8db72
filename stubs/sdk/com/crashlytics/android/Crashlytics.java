// Stand-in for the Crashlytics crash-reporting kit; no registry serves it.
package com.crashlytics.android;

public class Crashlytics {

    private static Crashlytics sInstance;

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new Crashlytics();
        }
        return sInstance;
    }

    /**
     * Every call here does nothing, while Crashlytics keeps these values and exceptions for its
     * crash reports.
     */
    public static class Core {

        public void setUserIdentifier(String identifier) {
        }

        public void log(String message) {
        }

        public void setString(String key, String value) {
        }

        public void logException(Throwable throwable) {
        }
    }
}
