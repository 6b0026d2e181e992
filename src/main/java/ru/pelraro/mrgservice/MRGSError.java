/*
 * Holds an error's domain, code and text and carries them through a Parcel. The two public
 * constructors differ only in whether the domain defaults, and the Parcel constructor reads the
 * fields back in the order writeToParcel writes them.
 */
package ru.pelraro.mrgservice;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * An error with a code, a text and the domain it comes from.
 */
public class MRGSError implements Parcelable {
    private static final String DEFAULT_DOMAIN = "games.my.mrgs";

    private final String domain;
    private final int code;
    private final String text;

    public MRGSError(int code, String text) {
        this(DEFAULT_DOMAIN, code, text);
    }

    public MRGSError(String domain, int code, String text) {
        this.domain = domain;
        this.code = code;
        this.text = text;
    }

    /**
     * Must read in the same order writeToParcel writes, domain, code then text; changing one side
     * alone would misread the fields.
     */
    protected MRGSError(Parcel in) {
        domain = in.readString();
        code = in.readInt();
        text = in.readString();
    }


    public int getErrorCode() {
        return code;
    }

    public String getErrorText() {
        return text;
    }

    @NonNull
    @Override
    public String toString() {
        // The domain has no getter, so this text is the only place it shows.
        return "MRGSError{domain='" + domain + "', code=" + code + ", text='" + text + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeInt(code);
        dest.writeString(text);
    }

    /**
     * Android's Parcelable contract finds this field by the name CREATOR to rebuild errors;
     * createFromParcel goes through the protected constructor.
     */
    public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
        @Override
        public MRGSError createFromParcel(Parcel in) {
            return new MRGSError(in);
        }

        @Override
        public MRGSError[] newArray(int size) {
            return new MRGSError[size];
        }
    };
}
