package ru.pelraro.mrgservice.vk.data;

import androidx.annotation.RestrictTo;

/**
 * Keeps one value of the VK session across restarts.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface Storage<T> {
    void reset();

    T load();

    void save(T value);
}
