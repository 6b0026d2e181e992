/*
 * Holds the token data produced by a social network login and moves it between components as a
 * Parcelable or a Bundle. The token, secret, expiry and network are fixed at construction, while
 * the granted scope list is the one mutable part and starts empty. writeToParcel and the Parcel
 * constructor must write and read fields in the same order, and the CREATOR field links them for
 * the Android framework.
 */
package ru.pelraro.mrgservice.authentication;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal authentication information.
 */
public class MRGSAuthInfo implements Parcelable {
	private final String mAccessToken;
	private final String mTokenSecret;
	private final long mExpirationDate;
	private final MRGSAuthenticationNetwork mSocialId;
	/**
	 * The reference is final but the contents are not: setGrantedScopes refills this same list,
	 * and getGrantedScopes hands out the live list itself, so changes made through it are seen by
	 * this object.
	 */
	private final ArrayList<String> mGrantedScopes;

	public MRGSAuthInfo(final MRGSAuthenticationNetwork socialId,
						final String accessToken,
						final String tokenSecret,
						final long expirationDate) {
		this.mSocialId = socialId;
		this.mAccessToken = accessToken;
		this.mTokenSecret = tokenSecret;
		this.mExpirationDate = expirationDate;
		this.mGrantedScopes = new ArrayList<>();
	}

	/**
	 * Authentication access token.
	 */
	public String accessToken() {
		return mAccessToken;
	}

	/**
	 * Expiration date of the access token.
	 */
	public long expirationDate() {
		return mExpirationDate;
	}

	/**
	 * A list of additionally granted scopes.
	 */
	public List<String> getGrantedScopes() {
		return mGrantedScopes;
	}

	public void setGrantedScopes(List<String> scopes) {
		// Clearing first makes the call a replacement rather than an append, so setting [a, b] and
		// then [c] leaves only [c].
		mGrantedScopes.clear();;
		mGrantedScopes.addAll(scopes);
	}

	/**
	 * Social type, causing this authentication info.
	 */
	public MRGSAuthenticationNetwork socialId() {
		return mSocialId;
	}

	/**
	 * @return a new Bundle with the access token, token secret and expiration date.
	 */
	public Bundle toBundle() {
		// Only the three token fields go in; the network and the granted scopes are not part of
		// the Bundle.
		Bundle bundle = new Bundle();
		bundle.putString("accessToken", accessToken());
		bundle.putString("tokenSecret", tokenSecret());
		bundle.putLong("expirationDate", expirationDate());
		return bundle;
	}

	@NonNull
	@Override
	public String toString() {
		return "MRGSAuthInfo{" +
				"mAccessToken='" + mAccessToken + '\'' +
				", mTokenSecret='" + mTokenSecret + '\'' +
				", mExpirationDate=" + mExpirationDate +
				", mSocialId=" + mSocialId +
				", mGrantedScopes=" + mGrantedScopes +
				'}';
	}

	/**
	 * Authentication secret token.
	 */
	public String tokenSecret() {
		return mTokenSecret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.mAccessToken);
		dest.writeString(this.mTokenSecret);
		dest.writeLong(this.mExpirationDate);
		// The network is stored as its integer value and turned back into a network with fromInt
		// when read.
		dest.writeInt(this.mSocialId.getValue());
		dest.writeStringList(mGrantedScopes);
	}

	protected MRGSAuthInfo(final Parcel in) {
		this.mAccessToken = in.readString();
		this.mTokenSecret = in.readString();
		this.mExpirationDate = in.readLong();
		this.mSocialId = MRGSAuthenticationNetwork.fromInt(in.readInt());
		this.mGrantedScopes = in.createStringArrayList();
	}

	public static final Creator<MRGSAuthInfo> CREATOR = new Creator<MRGSAuthInfo>() {
		@Override
		public MRGSAuthInfo createFromParcel(final Parcel source) {
			return new MRGSAuthInfo(source);
		}

		@Override
		public MRGSAuthInfo[] newArray(final int size) {
			return new MRGSAuthInfo[size];
		}
	};
}
