package com.my.tracker.obfuscated;

/**
 * The one rule for optional numeric fields: -1 means not set, as everywhere in the payload.
 */
final class FieldValidity {
    static boolean isSet(final int value) {
        return value != -1;
    }

    static boolean isSet(final long value) {
        return value != -1L;
    }
}
