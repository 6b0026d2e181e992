package com.my.tracker.obfuscated;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request sent by the tracker.
 */
public final class Request {
    /**
     * A request body: its content type and the bytes it writes.
     */
    public interface Payload {
        @NonNull
        String getContentType();

        void writeTo(@NonNull OutputStream outputStream) throws IOException;
    }
}
