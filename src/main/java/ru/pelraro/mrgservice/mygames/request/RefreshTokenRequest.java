/*
 * Exchanges a refresh token for new MyGames credentials by POSTing to the service's auth endpoint
 * in the background and reporting through an MRGSLoginCallback. The URL is fixed when the object
 * is created; executeRequest turns network state, HTTP status and response body into a pair that
 * holds either the body text or an error. getToken then reads the access token, refresh token and
 * lifetime from the body, builds auth info and credentials, and adds user details when the body
 * carries a user with a non-empty id. The callback is invoked from inside the background runnable.
 */
package ru.pelraro.mrgservice.mygames.request;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthInfo;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.authentication.MRGSCredentials;
import ru.pelraro.mrgservice.authentication.MRGSLoginCallback;
import ru.pelraro.mrgservice.mygames.MyGamesUser;
import ru.pelraro.mrgservice.utils.MRGSPair;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;
import ru.pelraro.mrgservice.utils.optional.Optional;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_AUTH;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CONNECTION;

public class RefreshTokenRequest {
    /**
     * The three %s slots take the host, the id and the refresh token in that order, and the values
     * are substituted as given, without URL-encoding.
     */
    private static final String BASE_PATH = "%spub/mygamesauth.php?mrgs_id=%s&refresh_token=%s";
    private static final String J_USER = "user";

    private final String path;

    public RefreshTokenRequest(@NonNull String mrgsId, @NonNull String refreshToken) {
        // The host is read once here, so a later host change does not affect an existing request
        // object.
        this.path = String.format(BASE_PATH,
                MRGService.getMRGSHost().getMRGSHost(),
                mrgsId,
                refreshToken
        );
    }

    private MRGSRestClient createRequest() {
        MRGSRestClient request = new MRGSRestClient(path);
        // Connect and socket timeouts are both 30000 ms, i.e. 30 seconds.
        request.setConnectionTimeout(30000);
        request.setSocketTimeout(30000);
        return request;
    }

    private MRGSPair<String, MRGSError> executeRequest() {
        // A reachability of zero or less skips the request and returns the same no-connection
        // error that a timeout produces.
        if (MRGSDevice.instance().getReachability() > 0) {
            try {
                MRGSRestClient request = createRequest();
                request.Execute(MRGSRestClient.RequestMethod.POST);
                // A 200 status can still carry a failure: a body with an "error" key is turned
                // into an API error instead of being returned as data.
                if (request.getResponseCode() == 200) {
                    String response  = request.getResponse();
                    if (!MRGSStringUtils.isEmpty(response)) {
                        Optional<MRGSError> error = tryParseAsError(response);
                        if (error.isPresent()) {
                            return new MRGSPair<>(null, error.get());
                        } else {
                            return new MRGSPair<>(response, null);
                        }
                    } else {
                        // An empty 200 body is an error with code -1.
                        return new MRGSPair<>(null, new MRGSError(-1, "Data is empty"));
                    }
                } else if (request.isTimeout()) {
                    return new MRGSPair<>(null,
                            new MRGSError(ERROR_NO_CONNECTION, "No connection"));
                } else {
                    return new MRGSPair<>(null,
                            new MRGSError(request.getResponseCode(), "HTTP Response error"));
                }
            } catch (Throwable e) {
                // Any throwable, including runtime ones, becomes a -1 error carrying its message,
                // which may be null.
                return new MRGSPair<>(null, new MRGSError(-1, e.getMessage()));
            }
        } else {
            return new MRGSPair<>(null,
                    new MRGSError(ERROR_NO_CONNECTION, "No connection"));
        }
    }

    /**
     * Returns empty when the body does not parse to a map or has no "error" key; a non-string
     * error value fails the cast, and that exception is caught in executeRequest and becomes a -1
     * error.
     */
    private Optional<MRGSError> tryParseAsError(String response) {
        MRGSMap dict = MRGSJson.mapWithString(response);
        if (dict != null && dict.containsKey("error")) {
            return Optional.of(new MRGSError(
                    ERROR_API,
                    (String) dict.get("error")));
        }
        return Optional.empty();
    }

    private void updateUser(@NonNull MRGSCredentials credentials, @NonNull MRGSMap dict) {
        // A missing "user" entry defaults to an empty map.
        MyGamesUser user = MyGamesUser.from((MRGSMap) dict.get(J_USER, new MRGSMap()));
        // With an empty id the credentials are left without a user.
        if (MRGSStringUtils.isNotEmpty(user.getId())) {
            MRGSUser mrgsUser = new MRGSUser(
                    MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames);
            mrgsUser.setId(user.getId());

            mrgsUser.setName(user.getNickname(), user.getFullName(), user.getFirstName(),
                    user.getLastName(), "");
            mrgsUser.setBirthDate(user.getBirthday());
            mrgsUser.setGender(user.getGender());

            credentials.setUser(mrgsUser);
        }
    }

    public void getToken(final MRGSLoginCallback callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MRGSPair<String, MRGSError> result = executeRequest();
                // Every return in executeRequest sets exactly one side of the pair, so only one of
                // these two branches runs.
                if (!MRGSStringUtils.isEmpty(result.first)) {
                    MRGSMap dict = MRGSJson.mapWithString(result.first);
                    if (dict == null) {
                        dict = new MRGSMap();
                    }
                    // Missing fields default to "", "" and 0, which makes the check below fail and
                    // report an auth error.
                    String accessToken = (String) dict.get("access_token", "");
                    String refreshToken = (String) dict.get("refresh_token", "");
                    Integer expiresIn = (Integer) dict.get("expires_in", 0);

                    if (MRGSStringUtils.isNotEmpty(accessToken)
                            && MRGSStringUtils.isNotEmpty(refreshToken)
                            && expiresIn > 0) {
                        // The expiry stored is absolute: a current time of 1000000 with expires_in
                        // 3600 gives 1003600.
                        MRGSAuthInfo authInfo = new MRGSAuthInfo(
                                MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames,
                                accessToken, refreshToken,
                                MRGS.timeUnix() + expiresIn);

                        MRGSCredentials credentials = new MRGSCredentials(
                                MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames);
                        credentials.setAuthInfo(authInfo);

                        updateUser(credentials, dict);
                        callback.onSuccess(credentials);
                    } else {
                        // A successful response lacking either token or with a lifetime of zero or
                        // less ends up here as ERROR_AUTH.
                        callback.onError(new MRGSError(ERROR_AUTH,
                                "Can not obtain token"));
                    }
                }
                // Errors from executeRequest are forwarded unchanged.
                if (result.second != null) {
                    callback.onError(result.second);
                }
            }
        });
    }
}
