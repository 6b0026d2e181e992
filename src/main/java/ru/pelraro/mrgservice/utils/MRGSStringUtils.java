/*
 * String helpers that treat null like the empty string when checking for emptiness, and that join
 * parts with a separator.
 */
package ru.pelraro.mrgservice.utils;

/**
 * String helpers.
 */
public final class MRGSStringUtils {
    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    public static String join(Iterable<String> parts, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // The separator is placed by checking the builder's length, so leading empty parts get
            // no separator: ["", "a"] joined with "," gives "a", not ",a".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(String separator, String[] parts) {
        return String.join(separator, parts);
    }
}
