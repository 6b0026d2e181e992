/*
 * Supplies a value of type T on each call to get.
 */
package ru.pelraro.mrgservice.internal.functions;

public interface Provider<T> {
    T get();
}
