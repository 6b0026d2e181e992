/*
 * Asks the Graph for me/friends with the player's token and UserRequest's field list. It then
 * turns each element of the reply's data into an MRGSUser through Utility.parseUserInfo, keeping
 * the Graph's order.
 */
package ru.pelraro.mrgservice.facebook.api;

import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.facebook.mobile.data.Token;
import ru.pelraro.mrgservice.internal.Utility;

/**
 * The player's friends who play the game (me/friends).
 */
public class FriendsRequest {
    private final Token token;

    public FriendsRequest(Token token) {
        this.token = token;
    }

    public void execute(final FriendsRequestCallback callback) {
        new Graph(token, "me/friends", HttpMethod.GET, "fields", UserRequest.FIELDS) {
            @Override
            void onSuccess(MRGSMap reply) {
                List<MRGSUser> friends = new ArrayList<>();
                // A reply without data gives an empty list rather than an error; each element must
                // be a map.
                for (Object friend : (MRGSList) reply.get("data", new MRGSList())) {
                    // The token's game-login flag is passed on to parseUserInfo.
                    friends.add(Utility.parseUserInfo((MRGSMap) friend, token.isGameLogin()));
                }
                callback.onSuccess(friends);
            }

            @Override
            void onError(MRGSError error) {
                callback.onError(error);
            }
        }.execute();
    }

    public interface FriendsRequestCallback {
        void onSuccess(List<MRGSUser> friends);

        void onError(MRGSError error);
    }
}
