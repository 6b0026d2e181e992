// Stand-in for Login with Amazon's AuthError (com.amazon.identity.auth.device), which is not
// served: a failed call, with its kind.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public enum ERROR_TYPE {
        ERROR_IO(1), ERROR_SERVER_REPSONSE(2), ERROR_ACCESS_DENIED(3);

        private final int value;

        ERROR_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private final ERROR_TYPE type;

    public AuthError(String message, ERROR_TYPE type) {
        super(message);
        this.type = type;
    }

    public ERROR_TYPE getType() {
        return type;
    }
}
