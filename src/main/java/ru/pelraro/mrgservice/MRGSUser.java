/*
 * Holds a social network user's profile strings along with the network they came from. Every field
 * starts as an empty string; setName turns null into an empty string, while the other setters
 * store values as given. displayName picks the best name that is present, and equality and hashing
 * use only the user id. Parcelling writes nine of the strings but not the network or the avatar
 * URL.
 */
package ru.pelraro.mrgservice;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;

/**
 * Social Network user
 * Contains all user variables
 *
 */
@SuppressWarnings("WeakerAccess")
public class MRGSUser implements Parcelable {

    private MRGSAuthenticationNetwork socialId;

    private String mUserId = "";
    /**
     * A nickname.
     */
    private String mNick = "";
    /**
     * A full name.
     */
    private String mFullName = "";
    /**
     * A first (given) name.
     */
    private String mFirstName = "";
    /**
     * A last (family) name.
     */
    private String mLastName = "";
    /**
     * A middle name.
     */
    private String mMiddleName = "";
    private String mBirthDate = "";
    private String mLocation = "";
    private String mGender = "";
    private String mAvatarUrl = "";

    public MRGSUser(MRGSAuthenticationNetwork socialId_) {
        socialId = socialId_;
        final String defaultString = "";
        // The chained assignment resets eight fields; birth date and avatar URL keep the empty
        // strings from their initializers.
        mGender = mLocation = mMiddleName = mLastName = mFirstName = mFullName = mNick = mUserId = defaultString;
    }

    /**
     * Social network entity
     */
    public MRGSAuthenticationNetwork socialId() {
        return socialId;
    }

    /**
     * A social user ID.
     */
    public String userId() {
        return mUserId;
    }

    /**
     * A nickname.
     */
    public String nick() {
        return mNick;
    }

    /**
     * A full name.
     */
    public String fullName() {
        return mFullName;
    }

    /**
     * A first (given) name.
     */
    public String firstName() {
        return mFirstName;
    }

    /**
     * A last (family) name.
     */
    public String lastName() {
        return mLastName;
    }

    /**
     * A middle name.
     */
    public String middleName() {
        return mMiddleName;
    }

    /**
     * A gender.
     */
    public String gender() {
        return mGender;
    }

    /**
     * A location.
     */
    public String location() {
        return mLocation;
    }

    /**
     * A birth date.
     */
    public String birthDate() {
        return mBirthDate;
    }

    /**
     * Social avatar URL.
     */
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * A display name of a user.
     */
    public String displayName() {
        // The order of fallbacks is: full name, then first name plus last name, then nick, then
        // "No Name". For example, an empty full name with first "Ann" and last "Lee" gives "Ann
        // Lee"; first "Ann" with an empty last name gives "Ann". The middle name is never used.
        if (mFullName != null && mFullName.length() > 0) {
            return mFullName;
        }

        if (mFirstName != null && mFirstName.length() > 0) {
            String fullName = mFirstName;
            if (mLastName != null && mLastName.length() > 0) {
                fullName = fullName + " " + mLastName;
            }
            return fullName;
        }

        if (mNick != null && mNick.length() > 0) {
            return mNick;
        }
        return "No Name";
    }

    public void setId(String userId) {
        mUserId = userId;
    }

    public void setName(String nick, String fullName, String firstName, String lastName, String middleName) {
        // Nulls become empty strings here only; setId, setBirthDate, setGender, setLocation and
        // setAvatar can store null.
        mNick = nick != null ? nick :"";
        mFullName = fullName != null ? fullName :"";
        mFirstName = firstName != null ? firstName :"";
        mLastName = lastName != null ? lastName :"";
        mMiddleName = middleName != null ? middleName :"";
    }

    public void setBirthDate(String birthDate) {
        mBirthDate = birthDate;
    }

    public void setGender(String sex) {
        mGender = sex;
    }

    public void setAvatar(String mAvatarUrl) {
        this.mAvatarUrl = mAvatarUrl;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    @Override
    @NonNull
    public String toString() {
        return "MRGSUser{" +
                "socialId=" + socialId +
                ", mUserId='" + mUserId + '\'' +
                ", mNick='" + mNick + '\'' +
                ", mFullName='" + mFullName + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mMiddleName='" + mMiddleName + '\'' +
                ", mBirthDate='" + mBirthDate + '\'' +
                ", mLocation='" + mLocation + '\'' +
                ", mGender='" + mGender + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // The result is true only when the other user's id is non-empty and equals this one's. Two
        // users with empty ids are never equal, and a user with an empty id is not equal to
        // itself.
        if (o instanceof MRGSUser) {
            MRGSUser user = ((MRGSUser)o);
            if (user.userId() != null && user.userId().length() != 0) {
                return user.userId().equals(userId());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id falls back to the identity hash; any other id, including an empty one, hashes
        // by its string value.
        if (userId() == null) {
            return super.hashCode();
        }
        return userId().hashCode();
    }

    public Bundle toBundle(String sdk) {
        Bundle result = new Bundle();
        // The "name" key carries the full name as stored, not displayName, so it can be empty
        // where displayName is not.
        result.putString("social", sdk);
        result.putString("userId", userId());
        result.putString("name", fullName());
        result.putString("nick", nick());
        result.putString("birthDate", birthDate());
        result.putString("gender", gender());
        result.putString("avatarUrl", getAvatarUrl());
        return result;
    }

    public static final Parcelable.Creator<MRGSUser> CREATOR = new Parcelable.Creator<MRGSUser>() {
        @Override
        public MRGSUser createFromParcel(Parcel in) {
            return new MRGSUser(in);
        }

        @Override
        public MRGSUser[] newArray(int size) {
            return new MRGSUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly, or restored
        // fields shift into the wrong slots.
        dest.writeString(mUserId);
        dest.writeString(mNick);
        dest.writeString(mFullName);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mMiddleName);
        dest.writeString(mBirthDate);
        dest.writeString(mLocation);
        dest.writeString(mGender);
    }

    /**
     * Field initializers run first, so a restored user has a null network and an empty avatar URL,
     * since neither is written to the parcel.
     */
    protected MRGSUser(Parcel in) {
        mUserId = in.readString();
        mNick = in.readString();
        mFullName = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mMiddleName = in.readString();
        mBirthDate = in.readString();
        mLocation = in.readString();
        mGender = in.readString();
    }
}
