package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGS;
import ru.pelraro.mrgservice.utils.optional.Supplier;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

/**
 * The current time in Unix seconds, the time the history records.
 */
@RestrictTo(LIBRARY)
class CurrentTimeProvider implements Supplier<Integer> {
  @Override
  public Integer get() {
    return MRGS.timeUnix();
  }
}
