/*
 * Maps each item of an iterable through a function into a new list, keeping the iteration order.
 */
package ru.pelraro.mrgservice.utils;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.utils.optional.Function;

/**
 * Collection helpers.
 */
public final class MRGSCollections {
    private MRGSCollections() {
    }

    public static <T, R> List<R> map(Iterable<T> source, Function<T, R> function) {
        // A fresh ArrayList is made on every call, so an empty source gives an empty list.
        List<R> result = new ArrayList<>();
        for (T item : source) {
            result.add(function.apply(item));
        }
        return result;
    }
}
