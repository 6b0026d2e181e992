/*
 * Sends a DELETE to the Graph for the request's id with the player's token. It answers the
 * callback with success or with the Graph's error, and ignores the reply's content.
 */
package ru.pelraro.mrgservice.facebook.api;

import com.facebook.HttpMethod;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;
import ru.pelraro.mrgservice.social.MRGSSocial;

/**
 * Deletes a game request the player got.
 */
public class DeleteGameRequest {
    private final Token token;
    private final String requestId;

    public DeleteGameRequest(Token token, String requestId) {
        this.token = token;
        this.requestId = requestId;
    }

    public void execute(final MRGSSocial.GameRequestDeleteCallback callback) {
        // The request id alone is the path, as the Graph addresses objects by their id.
        new Graph(token, requestId, HttpMethod.DELETE) {
            @Override
            void onSuccess(MRGSMap reply) {
                callback.onSuccess();
            }

            @Override
            void onError(MRGSError error) {
                callback.onError(error);
            }
        }.execute();
    }
}
