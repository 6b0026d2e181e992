/*
 * Holds two values in final public fields that the constructor sets once.
 */
package ru.pelraro.mrgservice.utils;

/**
 * Two values held together.
 */
public final class MRGSPair<F, S> {
    public final F first;
    public final S second;

    public MRGSPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
