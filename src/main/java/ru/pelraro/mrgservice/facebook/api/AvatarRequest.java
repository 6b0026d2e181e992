/*
 * Loads a user's picture in two steps. First a Graph call with no access token asks for
 * {userId}/picture with redirect off, whose reply carries the picture's URL under data.url. Then
 * RqAvatar downloads that URL and answers the callback. A Graph error goes straight to the
 * callback.
 */
package ru.pelraro.mrgservice.facebook.api;

import com.facebook.HttpMethod;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.authentication.MRGSAvatarCallback;
import ru.pelraro.mrgservice.vk.requests.RqAvatar;

/**
 * A user's picture: the Graph gives its URL ({id}/picture without redirect), then it is
 * downloaded.
 */
public class AvatarRequest {
    private final String userId;
    private final String[] params;

    public AvatarRequest(String userId, boolean isGameLogin) {
        this(userId, 0, 0, isGameLogin);
    }

    public AvatarRequest(String userId, int width, int height, boolean isGameLogin) {
        this.userId = userId;
        // Size is sent only if either side is positive. For example, 100 by 0 sends width 100 and
        // height 0, while 0 by 0 sends only redirect=false.
        this.params = width > 0 || height > 0
                ? new String[]{"redirect", "false", "width", String.valueOf(width), "height", String.valueOf(height)}
                : new String[]{"redirect", "false"};
    }

    public void execute(final MRGSAvatarCallback callback) {
        new Graph(null, userId + "/picture", HttpMethod.GET, params) {
            @Override
            void onSuccess(MRGSMap reply) {
                new RqAvatar((String) ((MRGSMap) reply.get("data", new MRGSMap())).get("url", "")).execute(callback);
            }

            @Override
            void onError(MRGSError error) {
                callback.onError(error);
            }
        }.execute();
    }
}
