/*
 * Holds an immutable response code and message set through a builder. An unset code is 0 and an
 * unset message is "", so getResponseMessage is non-null unless the builder was given null.
 */
package ru.pelraro.mrgservice.mygames;

import androidx.annotation.NonNull;

public final class OperationResult {
    private final int responseCode;
    private final String responseMessage;

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    private OperationResult(@NonNull Builder builder) {
        this.responseCode = builder.code;
        this.responseMessage = builder.message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getResponseMessage() {
        return responseMessage;
    }

    public static class Builder {
        private int code;
        private String message = "";

        @NonNull
        public OperationResult build() {
            return new OperationResult(this);
        }

        @NonNull
        public Builder setResponseCode(int code) {
            this.code = code;
            return this;
        }

        @NonNull
        public Builder setResponseMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * Private so builders come only from newBuilder.
         */
        private Builder() {}
    }
}
