/*
 * Maps one argument to a result; MRGSCollections.map takes one.
 */
package ru.pelraro.mrgservice.utils.optional;

public interface Function<T, R> {
    R apply(T t);
}
