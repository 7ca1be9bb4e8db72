package com.torvono.earlylearningacademy.systemAction;

/**
 * A dotted numeric version such as "1.0" or "2.98.3.02", ordered part by part as numbers, so
 * "1.10" is newer than "1.9". Missing parts count as 0, so "1" equals "1.0".
 */
public class Version implements Comparable<Version> {

    private final int[] mParts;

    public Version(String version) {
        String[] parts = version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mParts[i] = Integer.parseInt(parts[i]);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
