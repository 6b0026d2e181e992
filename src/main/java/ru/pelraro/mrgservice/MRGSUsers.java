package ru.pelraro.mrgservice;

import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.utils.optional.Optional;

/**
 * The game's current user, as the sign-in sets it.
 */
public final class MRGSUsers {
    private static final MRGSUsers INSTANCE = new MRGSUsers();

    @Nullable
    private volatile String currentUserId;

    private MRGSUsers() {
    }

    public static MRGSUsers instance() {
        return INSTANCE;
    }

    /**
     * Sets the game's current user, or none.
     */
    public void setUserId(@Nullable String userId) {
        currentUserId = userId;
    }

    @Nullable
    public String getCurrentUserId() {
        return currentUserId;
    }

    public Optional<String> getCurrentUserIdOptional() {
        return Optional.ofNullable(currentUserId);
    }
}
