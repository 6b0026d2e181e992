/*
 * Carries the settings of the COPPA dialog, an app id, four HTML asset paths and a restrict flag,
 * in an immutable object that can travel through a Bundle as a Parcelable. Values are collected in
 * the mutable Builder, whose build() fills any empty path with the matching default under "coppa/"
 * and then copies all fields into the instance. The app id gets no default, so it stays null if it
 * is never set. Writing to and reading from a Parcel use the same field order, which both sides
 * must keep.
 */
package ru.pelraro.mrgservice.coppa.internal.ui;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.utils.MRGSStringUtils;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaOptions implements Parcelable {

    /**
     * Fallback asset paths that Builder.build uses when the matching setter got an empty value.
     */
    public static final String DEFAULT_BIRTHDAY_FILE = "coppa/mrgscoppa_birthday.html";
    public static final String DEFAULT_CHECK_FILE = "coppa/mrgscoppa_check.html";
    public static final String DEFAULT_EMAIL_FILE = "coppa/mrgscoppa_email.html";
    public static final String DEFAULT_RESTRICT_FILE = "coppa/mrgscoppa_restrict.html";

    private final String appId;
    private final String birthdayFile;
    private final String checkFile;
    private final String emailFile;
    private final String restrictFile;
    /**
     * False unless setRestrictEnabled(true) was called on the builder.
     */
    private final boolean isRestrictEnabled;

    /**
     * Creates a new instance of {@link Builder} class
     * @return builder
     */
    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getAppId() {
        return this.appId;
    }

    @NonNull
    public String getBirthdayFile() {
        return this.birthdayFile;
    }

    @NonNull
    public String getCheckFile() {
        return this.checkFile;
    }

    @NonNull
    public String getEmailFile() {
        return this.emailFile;
    }

    @NonNull
    public String getRestrictFile() {
        return this.restrictFile;
    }

    public boolean isRestrictEnabled() {
        return this.isRestrictEnabled;
    }

    /* Parcelable implementation */

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order that the Parcel constructor reads them; reordering
        // either side mixes up the values.
        dest.writeString(this.appId);
        dest.writeString(this.birthdayFile);
        dest.writeString(this.checkFile);
        dest.writeString(this.emailFile);
        dest.writeString(this.restrictFile);
        // The boolean travels as an int, 1 for true and 0 for false.
        dest.writeInt(this.isRestrictEnabled ? 1 : 0);
    }

    /**
     * Required by the Parcelable contract; Bundle.getParcelable uses it to rebuild the object.
     */
    public static final Creator<CoppaOptions> CREATOR = new Creator<CoppaOptions>() {
        @Override
        public CoppaOptions createFromParcel(Parcel parcel) {
            return new CoppaOptions(parcel);
        }

        @Override
        public CoppaOptions[] newArray(int size) {
            return new CoppaOptions[size];
        }
    };

    /**
     * Copies the builder's fields as they stand after build() has applied the defaults.
     */
    private CoppaOptions(@NonNull final Builder builder) {
        this.appId = builder.appId;
        this.birthdayFile = builder.birthdayFile;
        this.checkFile = builder.checkFile;
        this.emailFile = builder.emailFile;
        this.restrictFile = builder.restrictFile;
        this.isRestrictEnabled = builder.isRestrictEnabled;
    }

    /**
     * Reads in the order writeToParcel wrote; a null app id written with writeString comes back as
     * null.
     */
    protected CoppaOptions(Parcel in) {
        this.appId = in.readString();
        this.birthdayFile = in.readString();
        this.checkFile = in.readString();
        this.emailFile = in.readString();
        this.restrictFile = in.readString();
        // Any value other than 1 reads as false.
        this.isRestrictEnabled = in.readInt() == 1;
    }

    public static class Builder {

        private String appId;
        private String birthdayFile;
        private String checkFile;
        private String emailFile;
        private String restrictFile;
        private boolean isRestrictEnabled;

        /**
         * Creates a new instance of {@link CoppaOptions} with specified options
         * @return configured options
         */
        @NonNull
        public CoppaOptions build() {
            // Each empty path is replaced: after setCheckFile(null), getCheckFile returns
            // "coppa/mrgscoppa_check.html". The builder's own fields are overwritten, so later
            // builds from the same builder keep the default.
            if (MRGSStringUtils.isEmpty(this.birthdayFile)) {
                this.birthdayFile = DEFAULT_BIRTHDAY_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.checkFile)) {
                this.checkFile = DEFAULT_CHECK_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.emailFile)) {
                this.emailFile = DEFAULT_EMAIL_FILE;
            }
            if (MRGSStringUtils.isEmpty(this.restrictFile)) {
                this.restrictFile = DEFAULT_RESTRICT_FILE;
            }
            return new CoppaOptions(this);
        }

        /**
         * Specifies app id
         * @param appId app id
         * @return builder
         */
        @NonNull
        public Builder setAppId(@Nullable final String appId) {
            // Not checked here, so an unset or null app id is passed through unchanged.
            this.appId = appId;
            return this;
        }

        /**
         * Specifies a birthday file name for WebView
         * @param filename file name
         * @return builder
         */
        @NonNull
        public Builder setBirthdayFile(@Nullable final String filename) {
            this.birthdayFile = filename;
            return this;
        }

        /**
         * Specifies a check file name for WebView
         * @param filename file name
         * @return builder
         */
        @NonNull
        public Builder setCheckFile(@Nullable final String filename) {
            this.checkFile = filename;
            return this;
        }

        /**
         * Specifies an email file name for WebView
         * @param filename file name
         * @return builder
         */
        @NonNull
        public Builder setEmailFile(@Nullable final String filename) {
            this.emailFile = filename;
            return this;
        }

        /**
         * Specifies whether the restriction is enabled
         * @param isEnabled restriction flag
         * @return builder
         */
        @NonNull
        public Builder setRestrictEnabled(boolean isEnabled) {
            this.isRestrictEnabled = isEnabled;
            return this;
        }

        /**
         * Specify a restrict file name for WebView
         * @param filename file name
         * @return builder
         */
        @NonNull
        public Builder setRestrictFile(@Nullable final String filename) {
            this.restrictFile = filename;
            return this;
        }
    }
}
