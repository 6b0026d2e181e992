package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.e1;
import androidx.annotation.l0;
import androidx.annotation.n0;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IdClient {
    /**
     * OpenUDID treats this as no id: stored or fetched values equal to it are ignored.
     */
    String INVALID_ID = "00000000-0000-0000-0000-000000000000";

    interface Info {
        String getId();
        boolean isLimitAdTrackingEnabled();
    }

    @n0
    String getId();
    boolean hasId();
    @e1
    Info getInfo(@l0 Context context) throws Exception, NoClassDefFoundError;
}
