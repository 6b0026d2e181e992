/*
 * Fetches one user's Graph profile with a given token and hands it to a callback as an MRGSUser.
 * execute builds a GET Graph request on the user id with a fields parameter, and the request's
 * success and error hooks forward straight to the caller's callback.
 */
package ru.pelraro.mrgservice.facebook.api;

import com.facebook.HttpMethod;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;
import ru.pelraro.mrgservice.internal.Utility;

/**
 * The Graph profile of a user.
 */
public class UserRequest {
    /**
     * Comma-separated profile fields that the GET asks for, sent as the "fields" parameter.
     */
    static final String FIELDS = "id,name,first_name,last_name,middle_name,birthday,gender";

    private final Token token;
    private final String userId;

    public UserRequest(Token token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public void execute(final UserRequestCallback callback) {
        new Graph(token, userId, HttpMethod.GET, "fields", FIELDS) {
            @Override
            void onSuccess(MRGSMap reply) {
                // The parser also gets token.isGameLogin(), which is true only for a token issued
                // for the "gaming" graph domain.
                callback.onSuccess(Utility.parseUserInfo(reply, token.isGameLogin()));
            }

            @Override
            void onError(MRGSError error) {
                callback.onError(error);
            }
        }.execute();
    }

    public interface UserRequestCallback {
        void onSuccess(MRGSUser user);

        void onError(MRGSError error);
    }
}
