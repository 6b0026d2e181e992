/*
 * Stands in as the IdClient when no provider applies. It never has an id, and getInfo returns a
 * fixed Info with a null id and ad tracking limited, without throwing. OpenUDID therefore moves on
 * to its next id source.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class NoneIdClient implements IdClient {

    /**
     * Each instance shares this one Info across all getInfo calls.
     */
    private final Info NONE = new Info() {
        @Override
        public String getId() {
            return null;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    };

    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        return NONE;
    }

    @Override
    @Nullable
    public String getId() {
        return null;
    }

    @Override
    public boolean hasId() {
        return false;
    }
}
