package ru.pelraro.mrgservice.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The config the service's server hands the game; listeners hear of each new one.
 */
public abstract class MRGSRemoteConfig {
    public static final String TAG = "MRGSRemoteConfig";

    private static MRGSRemoteConfig instance;

    public interface OnUpdateConfigListener {
        void onConfigUpdated(@NonNull MRGSConfig config);
    }

    @NonNull
    public static synchronized MRGSRemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfigImpl();
        }
        return instance;
    }

    public abstract void addOnUpdateConfigListener(@Nullable OnUpdateConfigListener listener);

    public abstract boolean removeOnUpdateConfigListener(@NonNull OnUpdateConfigListener listener);

    @Nullable
    public abstract MRGSConfig getConfig();

    public abstract boolean hasConfig();

    /**
     * Asks the server for the config.
     */
    public abstract void updateConfig();
}
