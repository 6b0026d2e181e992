package ru.pelraro.mrgservice.coppa;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSError;

/**
 * List of errors can be encountered during different MRGSCOPPA actions
 */
@SuppressWarnings("WeakerAccess")
public abstract class MRGSCOPPAException {

    /**
     * Error code when the activity is null.
     */
    public static final int ERROR_CODE_ACTIVITY_NOT_FOUND = 1;

    /**
     * Error code when the {@link MRGSCOPPA#setUp(String, String) appId or appSecret} is not set.
     */
    public static final int ERROR_CODE_APP_ID_NOT_SET = 3;

    /**
     * Error code when a specified file cannot be found.
     */
    public static final int ERROR_CODE_FILE_NOT_FOUND = 2;

    /**
     * Error code when a network request fails.
     */
    public static final int ERROR_CODE_NETWORK = 4;

    /**
     * Error code that does not have any specific type.
     */
    public static final int ERROR_CODE_UNKNOWN = 0;

    /**
     * Error code when the user closed the COPPA dialog.
     */
    public static final int ERROR_CODE_USER_CLOSED = 5;

    /**
     * Private constructor. The class is abstract and only holds codes and static factories, so it
     * is never instantiated.
     */
    private MRGSCOPPAException() {}

    /**
     * Unknown error occur
     * @return MRGSError model with const {@link #ERROR_CODE_UNKNOWN ERROR_CODE_UNKNOWN} and description
     */
    @NonNull
    public static MRGSError unknownError() {
        // Every factory returns a new MRGSError, so compare errors by their code and not by
        // reference.
        return new MRGSError(ERROR_CODE_UNKNOWN, "Unknown error");
    }

    /**
     * Activity is null
     * @return MRGSError model with const {@link #ERROR_CODE_ACTIVITY_NOT_FOUND ERROR_CODE_ACTIVITY_NOT_FOUND} and description
     */
    @NonNull
    public static MRGSError activityNotFound() {
        return new MRGSError(ERROR_CODE_ACTIVITY_NOT_FOUND, "Activity is null");
    }

    /**
     * File could not be found
     * @param fileName The name of file fail to find
     * @return MRGSError model with const {@link #ERROR_CODE_FILE_NOT_FOUND ERROR_CODE_FILE_NOT_FOUND} and description
     */
    @NonNull
    public static MRGSError fileNotFound(String fileName) {
        // A null fileName becomes the text "null" through string concatenation and does not throw.
        return new MRGSError(ERROR_CODE_FILE_NOT_FOUND, "Failed to find specified file - " + fileName);
    }

    /**
     * Network request issued with some error
     * @param description The network error occurs
     * @return MRGSError model with const {@link #ERROR_CODE_NETWORK ERROR_CODE_NETWORK} and description
     */
    @NonNull
    public static MRGSError networkError(@NonNull String description) {
        // The description is passed through unchanged as the error text, so it should not be null.
        return new MRGSError(ERROR_CODE_NETWORK, description);
    }

    /**
     * appId or appSecret is not set.
     * @return MRGSError model with const {@link #ERROR_CODE_APP_ID_NOT_SET ERROR_CODE_APP_ID_NOT_SET} and description
     */
    @NonNull
    public static MRGSError appIdNotSet() {
        // Code 3 comes before 4 and 5. The codes are explicit constants and are not derived from
        // declaration order.
        return new MRGSError(ERROR_CODE_APP_ID_NOT_SET, "AppId or AppSecret is not set");
    }

    /**
     * User closed a modal window
     * @return MRGSError model with const {@link #ERROR_CODE_USER_CLOSED ERROR_CODE_USER_CLOSED} and description
     */
    @NonNull
    public static MRGSError userClosed() {
        return new MRGSError(ERROR_CODE_USER_CLOSED, "User closed the COPPA dialog");
    }
}
