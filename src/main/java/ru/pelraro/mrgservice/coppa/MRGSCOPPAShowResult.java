package ru.pelraro.mrgservice.coppa;

import androidx.annotation.NonNull;

/**
 * Show result to get result reason for {@link MRGSCOPPA#showCoppaFlowIfNeed(Activity, MRGSCOPPA.OnShowResultCallback)
 * showCoppaFlowIfNeed(Activity, OnShowResultCallback)} action
 */
public class MRGSCOPPAShowResult {

    @NonNull
    private final Reason reason;

    /**
     * The reason must not be null, because getCode and getDescription dereference it.
     */
    public MRGSCOPPAShowResult(@NonNull Reason result) {
        this.reason = result;
    }

    /**
     * The integer code of the coppa action reason.
     *
     * <p>@see {@link #getDescription()}
     */
    public int getCode() {
        return reason.code;
    }

    /**
     * String description for reason code
     * @see {@link #getCode()}
     */
    @NonNull
    public String getDescription() {
        return reason.description;
    }

    /**
     * The reason of the coppa flow result.
     * Value is enum {@link Reason Reason}
     */
    @NonNull
    public Reason getResultReason() {
        return reason;
    }

    /**
     * Enum reason - the reason of the coppa flow result.
     */
    public enum Reason {

        /**
         * Codes 0 to 4 are given explicitly and are not taken from ordinal(), so reordering the
         * constants keeps each code stable.
         */
        UNKNOWN(0, "Unknown"),

        USER_OVERAGED(1, "UserIsOveraged"),

        AGREEMENT_ACCEPTED(2, "AgreementAccepted"),

        NO_AGREEMENT_UPDATES(3, "NoAgreementUpdates"),

        OUTSIDE_SCOPE_COPPA(4, "OutsideTheScopeOfCOPPA");

        public final int code;
        @NonNull
        public final String description;

        Reason(int code, @NonNull String description) {
            this.code = code;
            this.description = description;
        }
    }
}
