package ru.pelraro.mrgservice.authentication;

import androidx.annotation.NonNull;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.mrgservice.MRGSUser;

/**
 * Information about the authenticated user, associated with that credentials.
 */
public class MRGSCredentials {
	/**
	 * The network is fixed when the object is built. The user id, user and auth info stay null
	 * until their setters are called, and can be replaced later.
	 */
	private final MRGSAuthenticationNetwork socialId;
	private String userId;
	private MRGSUser user;
	private MRGSAuthInfo authInfo;

	/**
	 * Create credentials with an unknown social id.
	 * @deprecated Use the constructor with social id.
	 */
	@Deprecated
	public MRGSCredentials() {
		// Delegates with Unknown, so getSocialId never returns null for objects built this way.
		this(MRGSAuthenticationNetwork.Unknown);
	}

	/**
	 * Create credentials with specified social id.
	 * @param socialId social network of these credentials
	 */
	public MRGSCredentials(@NotNull MRGSAuthenticationNetwork socialId) {
		this.socialId = socialId;
	}

	/**
	 * @return An authentication info of that credentials.
	 * @see MRGSAuthInfo
	 */
	public MRGSAuthInfo getAuthInfo() {
		return authInfo;
	}

	@NotNull
	public MRGSAuthenticationNetwork getSocialId() {
		return socialId;
	}

	/**
	 * @return User from these credentials.
	 * @see MRGSUser
	 */
	public MRGSUser getUser() {
		return user;
	}

	/**
	 * @return Social unique user id.
	 */
	public String getUserId() {
		return userId;
	}

	public void setAuthInfo(final MRGSAuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void setUser(final MRGSUser user) {
		this.user = user;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	@NonNull
	@Override
	public String toString() {
		return "MRGSCredentials{" +
				"socialId=" + socialId +
				", userId='" + userId + '\'' +
				", user=" + user +
				", authInfo=" + authInfo +
				'}';
	}
}
