package ru.pelraro.mrgservice.internal.mygames;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

/**
 * The stored MyGames user as the service reads it back: the user id, which comes first in the
 * stored MRGSUser.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MyGamesUser {
    public final String userId;

    private MyGamesUser(Parcel in) {
        userId = in.readString();
    }

    public static final Parcelable.Creator<MyGamesUser> CREATOR = new Parcelable.Creator<MyGamesUser>() {
        @Override
        public MyGamesUser createFromParcel(Parcel in) {
            return new MyGamesUser(in);
        }

        @Override
        public MyGamesUser[] newArray(int size) {
            return new MyGamesUser[size];
        }
    };
}
