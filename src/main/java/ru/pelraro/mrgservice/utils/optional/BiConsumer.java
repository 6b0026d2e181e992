/*
 * A callback that takes two arguments and returns nothing.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface BiConsumer<T, U> {
    void accept(T t, U u);
}
