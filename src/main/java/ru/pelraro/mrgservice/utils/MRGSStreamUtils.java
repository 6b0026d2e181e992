/*
 * Byte-stream helpers. copy moves bytes in 8 KB chunks until the end of the stream. streamToString
 * uses copy to gather a stream in memory and decode it as UTF-8, then closes the input whatever
 * happens. Any IOException from closing is swallowed.
 */
package ru.pelraro.mrgservice.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public final class MRGSStreamUtils {
    private MRGSStreamUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            // Writes only the count actually read, because the last chunk is usually shorter than
            // the buffer.
            output.write(buffer, 0, read);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String streamToString(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            closeSilently(input);
        }
    }
}
