/*
 * Returns a value on each call of get, taking no arguments.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Provider<T> {
    T get();
}
