package ru.pelraro.mrgservice.googlegames;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.MRGSUser;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.authentication.MRGSAuthenticationNetwork;

import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_API;
import static ru.pelraro.mrgservice.MRGSAuthenticationModule.ERROR_DEVELOPER;

public class GoogleGamesUser extends MRGSUser {
    /**
     * ImageManager holds its listeners weakly, so each one is kept here until its image has come.
     */
    private static final Set<LoadListener> loadingListeners = Collections.synchronizedSet(new HashSet<LoadListener>());
    private String imageUrl;
    private String hiresImageUrl;

    public GoogleGamesUser() {
        super(MRGSAuthenticationNetwork.MRGSAuthenticationNetworkGoogleGames);
    }

    /**
     * Only the display name is set, as the second of the five name parts, and the others are
     * empty. A missing icon URI becomes an empty string; a missing hi-res URI stays null, so the
     * avatar falls back to the icon.
     */
    static GoogleGamesUser fromPlayer(Player player) {
        GoogleGamesUser user = new GoogleGamesUser();
        user.setId(player.getPlayerId());
        user.setName("", player.getDisplayName(), "", "", "");

        user.imageUrl = (player.hasIconImage() && player.getIconImageUri() != null) ? player.getIconImageUri().toString() : "";
        user.hiresImageUrl = (player.hasHiResImage() && player.getHiResImageUri() != null) ? player.getHiResImageUri().toString() : null;
        return user;
    }

    @Override
    public String getAvatarUrl() {
        // Falls back to imageUrl when hiresImageUrl is null, as for a player without a hi-res
        // image.
        return hiresImageUrl == null ? imageUrl : hiresImageUrl;
    }

    /**
     * Позволяет загрузить аватар пользователя.
     * Загружается из кэша или из сети.
     * Перед загрузкой из сети обязательно проверьте {@link GoogleGamesUser#getAvatarUrl()},
     * имеет ли смысл загружать его, в некоторых случаях сервис не возвращает аватар и строка должна быть пустой.
     *
     * @param width Ширина автара
     * @param height Высота аватара
     * @param callback Результат
     */
    public void loadAvatar(@SuppressWarnings("unused") int width, @SuppressWarnings("unused") int height, LoadAvatarCallback callback) {
        // Without a callback there is nobody to report to, so nothing is loaded.
        if (callback == null) {
            return;
        }
        Context context = MRGService.getAppContext();
        if (context == null) {
            callback.onError(new MRGSError(ERROR_DEVELOPER, "Appcontext not set"));
            return;
        }

        String avatarUrl = getAvatarUrl();
        // Both null and empty URLs give error 55 before ImageManager is asked for anything.
        if (avatarUrl == null || avatarUrl.length() == 0) {
            callback.onError(new MRGSError(ERROR_API, "avatar uri is empty"));
            return;
        }

        // A new listener is made for each call, so callbacks from separate calls never share a
        // map.
        LoadListener listener = new LoadListener();
        listener.registerCallback(avatarUrl, callback);
        loadingListeners.add(listener);
        ImageManager.create(context).loadImage(listener, Uri.parse(avatarUrl));
    }

    private static class LoadListener implements ImageManager.OnImageLoadedListener {

        /**
         * Keyed by the URL string; Hashtable synchronizes each access.
         */
        Map<String, LoadAvatarCallback> callbacks = new Hashtable<String, LoadAvatarCallback>();

        @Override
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            LoadAvatarCallback callback = callbacks.get(uri.toString());
            // The entry is removed so a callback fires at most once per registration.
            callbacks.remove(uri.toString());
            loadingListeners.remove(this);

            if(callback != null) {
                // A failed load comes with no drawable.
                if (drawable != null) {
                    callback.onLoaded(drawable);
                } else {
                    callback.onError(new MRGSError(ERROR_API, "Can not load avatar"));
                }
            }
        }

        void registerCallback(String uri, LoadAvatarCallback callback) {
            callbacks.put(uri, callback);
        }
    }

    public interface LoadAvatarCallback {
        /**
         * Аватар успешно загружен
         */
        void onLoaded(Drawable drawable);
        /**
         * Произошла ошибка загрузки
         */
        void onError(MRGSError error);
    }

    public static final Parcelable.Creator<GoogleGamesUser> CREATOR = new Parcelable.Creator<GoogleGamesUser>() {
        @Override
        public GoogleGamesUser createFromParcel(Parcel source) {
            return new GoogleGamesUser(source);
        }

        @Override
        public GoogleGamesUser[] newArray(int size) {
            return new GoogleGamesUser[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order must match the reads in the Parcel constructor: imageUrl, then
        // hiresImageUrl, both after the superclass data.
        dest.writeString(this.imageUrl);
        dest.writeString(this.hiresImageUrl);

    }

    protected GoogleGamesUser(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.hiresImageUrl = in.readString();
    }
}
