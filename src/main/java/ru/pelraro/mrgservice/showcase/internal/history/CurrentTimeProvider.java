package ru.pelraro.mrgservice.showcase.internal.history;

import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.utils.optional.Supplier;

/**
 * The current time in Unix seconds, the time the view history records.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class CurrentTimeProvider implements Supplier<Integer> {
    @Override
    public Integer get() {
        return MRGS.timeUnix();
    }
}
