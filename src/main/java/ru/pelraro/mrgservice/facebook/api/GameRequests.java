/*
 * Fetches me/apprequests with the player's token and hands the reply's data list to the callback
 * unchanged, or the Graph's error.
 */
package ru.pelraro.mrgservice.facebook.api;

import com.facebook.HttpMethod;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;
import ru.pelraro.mrgservice.social.MRGSSocial;

/**
 * The game requests the player got (me/apprequests), each a map of the Graph's fields.
 */
public class GameRequests {
    private final Token token;

    public GameRequests(Token token) {
        this.token = token;
    }

    public void execute(final MRGSSocial.GameRequestCallback callback) {
        new Graph(token, "me/apprequests", HttpMethod.GET) {
            @Override
            void onSuccess(MRGSMap reply) {
                // A reply without data yields an empty MRGSList, so the callback gets a list even
                // when there are no requests.
                callback.onSuccess((MRGSList) reply.get("data", new MRGSList()));
            }

            @Override
            void onError(MRGSError error) {
                callback.onError(error);
            }
        }.execute();
    }
}
