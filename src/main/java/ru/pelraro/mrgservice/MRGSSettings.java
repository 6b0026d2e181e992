package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The service's settings: the options the game started the service with.
 */
final class MRGSSettings {
    @Nullable
    private static Bundle kept;
    @Nullable
    private Bundle options;

    /**
     * Kept by the start.
     */
    static void keep(@NonNull Bundle serviceOptions) {
        kept = new Bundle(serviceOptions);
    }

    void readSettingFile(@NonNull Context context) {
        options = kept != null ? new Bundle(kept) : null;
    }

    @Nullable
    Bundle getOptions() {
        return options;
    }
}
