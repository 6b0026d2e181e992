package ru.pelraro.mrgservice.coppa;

import androidx.annotation.n0;

/**
 * Model for storing coppa parameters
 */
public final class MRGSCOPPAParameters {

    /**
     * Every String field starts null and no setter checks its input, so any getter may return
     * null. isRestrictEnabled starts false.
     */
    @n0
    private String birthdayFile;
    @n0
    private String checkFile;
    @n0
    private String emailFile;
    private boolean isRestrictEnabled;
    @n0
    private String restrictFile;

    /**
     * Name of the file shown on the birthday screen
     */
    @n0
    public String getBirthdayFile() {
        return birthdayFile;
    }

    /**
     * Name of the file shown on the check screen
     */
    @n0
    public String getCheckFile() {
        return checkFile;
    }

    /**
     * Name of the file shown on the email screen
     */
    @n0
    public String getEmailFile() {
        return emailFile;
    }

    /**
     * Name of the file shown on the restrict screen
     */
    @n0
    public String getRestrictFile() {
        return restrictFile;
    }

    /**
     * Whether the restriction is enabled
     */
    public boolean isRestrictEnabled() {
        return isRestrictEnabled;
    }

    public void setBirthdayFile(@n0 String birthdayFile) {
        this.birthdayFile = birthdayFile;
    }

    public void setCheckFile(@n0 String checkFile) {
        this.checkFile = checkFile;
    }

    public void setEmailFile(@n0 String emailFile) {
        this.emailFile = emailFile;
    }

    /**
     * A plain mutable holder. Each setter overwrites the value, with no validation or
     * notification.
     */
    public void setRestrictEnabled(boolean restrictEnabled) {
        isRestrictEnabled = restrictEnabled;
    }

    public void setRestrictFile(@n0 String restrictFile) {
        this.restrictFile = restrictFile;
    }
}
