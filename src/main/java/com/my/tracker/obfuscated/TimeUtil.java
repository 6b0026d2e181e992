package com.my.tracker.obfuscated;

/**
 * Converts between the tracker's seconds and milliseconds.
 */
final class TimeUtil {
    static long toMillis(final long seconds) {
        return seconds * 1000L;
    }

    static long fromMillis(final long millis) {
        return millis / 1000L;
    }
}
