/*
 * Declares the social operations of a signed-in network: loading friends or users by id, and
 * sending, listing and deleting game requests. Every operation answers through a callback whose
 * onError carries an MRGSError. Successful results come back as MRGSUser lists, id lists, an
 * MRGSList or nothing.
 */
package ru.pelraro.mrgservice.social;

import java.util.List;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.authentication.MRGSAuthentication;

/**
 * The social calls of a network the user signed in with: friends, users and game requests.
 */
public interface MRGSSocial {
    void getFriends(FriendsCallback callback);

    void getUserWithId(String userId, MRGSAuthentication.UserCallback callback);

    void getUsersWithId(List<String> userIds, FriendsCallback callback);

    void sendGameRequest(String message, String to, boolean awayUsers, GameRequestResultCallback callback);

    /**
     * Same as the overload above, but also takes a list of user ids.
     */
    void sendGameRequest(String message, String to, boolean awayUsers, List<String> userIds, GameRequestResultCallback callback);

    void getGameRequests(GameRequestCallback callback);

    void deleteGameRequest(String requestId, GameRequestDeleteCallback callback);

    interface FriendsCallback {
        void onSuccess(List<MRGSUser> users);

        void onError(MRGSError error);
    }

    /**
     * Gets the ids of the users the request went to.
     */
    interface GameRequestResultCallback {
        void onSuccess(List<String> userIds);

        void onError(MRGSError error);
    }

    /**
     * Requests come back as an MRGSList, not as typed objects.
     */
    interface GameRequestCallback {
        void onSuccess(MRGSList requests);

        void onError(MRGSError error);
    }

    interface GameRequestDeleteCallback {
        void onSuccess();

        void onError(MRGSError error);
    }
}
