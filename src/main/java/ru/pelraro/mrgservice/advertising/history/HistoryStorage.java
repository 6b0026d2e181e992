package ru.pelraro.mrgservice.advertising.history;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

/**
 * Where the history is kept between runs: read gives what the last write stored.
 */
@RestrictTo(LIBRARY)
public interface HistoryStorage<T> {
  @NonNull
  T read();

  void write(@NonNull T data);
}
