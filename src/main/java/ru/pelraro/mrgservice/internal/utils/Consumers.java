/*
 * Supplies shared no-op Consumer and BiConsumer instances, cast to whatever type arguments the
 * caller needs, so a caller can pass a do-nothing callback instead of null.
 */
package ru.pelraro.mrgservice.internal.utils;

import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.utils.optional.BiConsumer;
import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Consumers {


    private static final Consumer<Object> EMPTY_CONSUMER = new EmptyConsumer();
    private static final BiConsumer<Object, Object> EMPTY_BI_CONSUMER = new EmptyBiConsumer();

    private Consumers() {
    }

    /**
     * The unchecked cast causes no trouble because the shared instance accepts any Object and
     * ignores it, so one instance serves every type.
     */
    public static <T, U> BiConsumer<T, U> emptyBiConsumer() {
        //noinspection unchecked
        return (BiConsumer<T, U>) EMPTY_BI_CONSUMER;
    }

    public static <T> Consumer<T> emptyConsumer() {
        //noinspection unchecked
        return (Consumer<T>) EMPTY_CONSUMER;
    }

    private static final class EmptyConsumer implements Consumer<Object> {
        @Override
        public void accept(Object t) {

        }
    }

    private static final class EmptyBiConsumer implements BiConsumer<Object, Object> {
        @Override
        public void accept(Object t, Object u) {

        }
    }
}
