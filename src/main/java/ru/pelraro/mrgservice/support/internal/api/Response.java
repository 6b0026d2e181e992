/*
 * Holds the status code, message and payload of a completed call. Only success factories exist:
 * both set the message to "OK", and no shown method changes the fields after construction.
 */
package ru.pelraro.mrgservice.support.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Response<T> {
    private int code;
    private String message;
    private T data;

    private Response(final int code, @Nullable final String mes, @Nullable T data) {
        this.code = code;
        this.message = mes;
        this.data = data;
    }

    @NonNull
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static <T> Response<T> success(@Nullable final T data) {
        // Uses the fixed code 200.
        return new Response<>(200, "OK", data);
    }

    public static <T> Response<T> success(final int code, @Nullable final T data) {
        // Only 2xx codes are accepted: success(204, null) works, while success(404, data) throws
        // IllegalArgumentException.
        if (code < 200 || code >= 300) {
            throw new IllegalArgumentException("code < 200 or >= 300: " + code);
        }
        return new Response<>(code, "OK", data);
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
