package ru.pelraro.mrgservice.authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.utils.optional.BiConsumer;

/**
 * Provides an ability to invoke authentication via a social network.
 */
public interface MRGSAuthentication {
	/**
	 * @return a current social network id.
	 */
	MRGSAuthenticationNetwork getNetwork();

	/**
	 * Start the authentication process.
	 */
	void login(final MRGSLoginCallback callback);

	/**
	 * Start the authentication process with the given scopes.
	 */
	void loginWithScopes(List<String> scopes, final MRGSLoginCallback callback);

    /**
     * Logout from the social network.
     */
    void logout();

	/**
	 * @return If current user is logged in.
	 */
	boolean isLoggedIn();

	/**
	 * @return Authentication info for social network, via which user is logged in.
	 */
	@Deprecated
	@Nullable
	MRGSAuthInfo getAuthInfo();

	/**
	 * Get authentication info for social network, via which user is logged in.
	 * @param onResult Callback on getting authentication info.
	 */
	void getAuthInfo(@NonNull BiConsumer<MRGSAuthInfo, MRGSError> onResult);

	/**
	 * Get User avatar
	 */
	void getUserAvatar(final MRGSUser user, final MRGSAvatarCallback callback);

	/**
	 * Get User avatar with size
	 * @param width avatar width
	 * @param height avatar height
	 */
	void getUserAvatar(final MRGSUser user, final MRGSAvatarCallback callback, final int width, final int height);

	/**
	 * Get user information
	 * @param callback - callback for getting user
	 */
	void getCurrentUser(final UserCallback callback);

	/**
	 * Sets callback for external logout
	 * @param externalLogoutCallback - external logout callback
	 */
	void setOnExternalLogoutCallback(final ExternalLogoutCallback externalLogoutCallback);

	/**
	 * Callback for getting user information
	 */
	interface UserCallback {
		/**
		 * Called with the user obtained by getCurrentUser.
		 */
		void onSuccess(MRGSUser user);
		/**
		 * Called instead of onSuccess when the user cannot be obtained. The error carries the
		 * reason.
		 */
		void onError(MRGSError error);
	}

	/**
	 * The callback related to external logout
	 */
	interface ExternalLogoutCallback {
		/**
		 * Called when the user logs out outside the application
		 * @param socialNetwork - social network
		 */
		void onUserLogout(MRGSAuthenticationNetwork socialNetwork);
	}
}
