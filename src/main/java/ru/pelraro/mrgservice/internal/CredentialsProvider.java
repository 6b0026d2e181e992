/*
 * Builds the list of social network credentials, one map per logged-in network holding the network
 * code and its access token. Facebook, MyGames and VK are checked in that order. A network is
 * skipped when its instance is null, when it is not logged in, or when it has no auth info, so the
 * list can be empty.
 */
package ru.pelraro.mrgservice.internal;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.facebook.MRGSFacebook;
import ru.pelraro.mrgservice.internal.functions.Provider;
import ru.pelraro.mrgservice.mygames.MRGSMyGames;
import ru.pelraro.mrgservice.vk.MRGSVK;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class CredentialsProvider implements Provider<List<MRGSMap>> {

    private static final String J_NETWORK = "network";
    private static final String J_TOKEN = "token";

    private static final String NETWORK_FB = "fb";
    private static final String NETWORK_MY_GAMES = "mygames";
    private static final String NETWORK_VK = "vk";

    private CredentialsProvider() {}

    private void applyCredentials(@NonNull List<MRGSMap> credentials,
                                  @NonNull String network, @Nullable MRGSAuthentication authentication)
    {
        if (authentication == null || !authentication.isLoggedIn()) {
            return;
        }
        MRGSAuthInfo authInfo = authentication.getAuthInfo();
        if (authInfo == null) {
            return;
        }
        MRGSMap credential = new MRGSMap();
        credential.put(J_NETWORK, network);
        // Only the access token is copied; its expiry is not checked here.
        credential.put(J_TOKEN, authInfo.accessToken());
        credentials.add(credential);
    }

    @Override
    public @NonNull
    List<MRGSMap> get() {
        // Capacity 3 matches the three networks that can be added.
        List<MRGSMap> credentials = new ArrayList<>(3);
        applyCredentials(credentials, NETWORK_FB, MRGSFacebook.getInstance());
        applyCredentials(credentials, NETWORK_MY_GAMES, MRGSMyGames.getInstance());
        applyCredentials(credentials, NETWORK_VK, MRGSVK.getInstance());
        return credentials;
    }
}
