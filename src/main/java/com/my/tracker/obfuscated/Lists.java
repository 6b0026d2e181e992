package com.my.tracker.obfuscated;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Lists {
    /**
     * @return  a new list holding the items, which can still grow
     */
    @NonNull
    static <T> List<T> asList(@NonNull final T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
