package ru.pelraro.mrgservice.mygames;

import androidx.annotation.l0;

/**
 * Immutable result of an operation. It can be created only through newBuilder().
 */
public final class OperationResult {
    private final int responseCode;
    private final String responseMessage;

    @l0
    public static Builder newBuilder() {
        return new Builder();
    }

    private OperationResult(@l0 Builder builder) {
        this.responseCode = builder.code;
        this.responseMessage = builder.message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @l0
    public String getResponseMessage() {
        return responseMessage;
    }

    public static class Builder {
        /**
         * The code defaults to 0 and the message to "" if the setters are never called.
         */
        private int code;
        private String message = "";

        @l0
        public OperationResult build() {
            return new OperationResult(this);
        }

        @l0
        public Builder setResponseCode(int code) {
            this.code = code;
            return this;
        }

        @l0
        public Builder setResponseMessage(@l0 String message) {
            this.message = message;
            return this;
        }

        private Builder() {}
    }
}
