// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook), which is not served: the
// error a Graph call reported, or -1 when it got no reply.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: " + errorCode + ", " + errorMessage + "}";
    }
}
