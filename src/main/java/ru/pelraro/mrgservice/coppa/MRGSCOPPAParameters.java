package ru.pelraro.mrgservice.coppa;

import androidx.annotation.Nullable;

/**
 * Model for storing coppa parameters
 */
public final class MRGSCOPPAParameters {

    /**
     * Every String field starts null and no setter checks its input, so any getter may return
     * null. isRestrictEnabled starts false.
     */
    @Nullable
    private String birthdayFile;
    @Nullable
    private String checkFile;
    @Nullable
    private String emailFile;
    private boolean isRestrictEnabled;
    @Nullable
    private String restrictFile;

    /**
     * Name of the file shown on the birthday screen
     */
    @Nullable
    public String getBirthdayFile() {
        return birthdayFile;
    }

    /**
     * Name of the file shown on the check screen
     */
    @Nullable
    public String getCheckFile() {
        return checkFile;
    }

    /**
     * Name of the file shown on the email screen
     */
    @Nullable
    public String getEmailFile() {
        return emailFile;
    }

    /**
     * Name of the file shown on the restrict screen
     */
    @Nullable
    public String getRestrictFile() {
        return restrictFile;
    }

    /**
     * Whether the restriction is enabled
     */
    public boolean isRestrictEnabled() {
        return isRestrictEnabled;
    }

    public void setBirthdayFile(@Nullable String birthdayFile) {
        this.birthdayFile = birthdayFile;
    }

    public void setCheckFile(@Nullable String checkFile) {
        this.checkFile = checkFile;
    }

    public void setEmailFile(@Nullable String emailFile) {
        this.emailFile = emailFile;
    }

    /**
     * A plain mutable holder. Each setter overwrites the value, with no validation or
     * notification.
     */
    public void setRestrictEnabled(boolean restrictEnabled) {
        isRestrictEnabled = restrictEnabled;
    }

    public void setRestrictFile(@Nullable String restrictFile) {
        this.restrictFile = restrictFile;
    }
}
