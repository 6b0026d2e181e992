/*
 * Fetches a MyGames account for an MRGS id and access token and turns it into an MRGSUser. The
 * constructor fixes the request URL once. getUser runs the GET on a background thread and reports
 * either onError or onSuccess to the callback from that same background thread, so callers that
 * touch UI must switch threads themselves.
 */
package ru.pelraro.mrgservice.mygames.request;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSRestClient;
import ru.pelraro.mrgservice.MRGSThreadUtil;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;
import ru.pelraro.mrgservice.mygames.MyGamesUser;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_NO_CONNECTION;

/**
 * Asks the server for the account of an access token, off the main thread; the callback runs on
 * that thread.
 */
public class UserRequest {
    private static final String BASE_PATH = "%spub/mygamesuser.php?mrgs_id=%s&access_token=%s";

    private final String path;

    public UserRequest(@NonNull String mrgsId, @NonNull String accessToken) {
        // The host is the first format argument and is joined straight to "pub/...", so it must
        // end with a slash. The id and token go into the query exactly as given, with no encoding.
        this.path = String.format(BASE_PATH, MRGService.getMRGSHost().getMRGSHost(), mrgsId, accessToken);
    }

    public void getUser(final MRGSAuthentication.UserCallback callback) {
        MRGSThreadUtil.invokeInBackground(new Runnable() {
            @Override
            public void run() {
                MRGSRestClient request = new MRGSRestClient(path);
                request.Execute(MRGSRestClient.RequestMethod.GET);
                // Only a 200 reply is parsed. Any other code, or a body for which mapWithString
                // gives null, leaves dict null.
                MRGSMap dict = request.getResponseCode() == 200 ? MRGSJson.mapWithString(request.getResponse()) : null;
                if (dict == null) {
                    // A negative response code is taken as no connection. Every other failure,
                    // including a 200 whose body gave no map, becomes an API error carrying the
                    // code, e.g. "HTTP Response error 500".
                    callback.onError(request.getResponseCode() < 0
                            ? new MRGSError(ERROR_NO_CONNECTION, "No connection")
                            : new MRGSError(ERROR_API, "HTTP Response error " + request.getResponseCode()));
                    return;
                }
                MyGamesUser user = MyGamesUser.from(dict);
                // An empty id means no account came back. The server's own "error" text is passed
                // on when present, otherwise "Can not obtain user".
                if (MRGSStringUtils.isEmpty(user.getId())) {
                    callback.onError(new MRGSError(ERROR_API, (String) dict.get("error", "Can not obtain user")));
                    return;
                }
                // The MRGSUser is always tagged with the MyGames network, whatever the reply
                // holds.
                MRGSUser mrgsUser = new MRGSUser(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkMyGames);
                mrgsUser.setId(user.getId());
                mrgsUser.setName(user.getNickname(), user.getFullName(), user.getFirstName(), user.getLastName(), "");
                mrgsUser.setBirthDate(user.getBirthday());
                mrgsUser.setGender(user.getGender());
                callback.onSuccess(mrgsUser);
            }
        });
    }
}
