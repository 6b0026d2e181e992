/*
 * Tests build a proxy with as() and hand it to the API under test as its callback. They then block
 * in value(), values() or error(), which run the main looper until some method of the proxy has
 * been called.
 */
package ru.pelraro.mrgservice.auth;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mrgservice.MRGSError;
import ru.pelraro.mrgservice.TestGame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Takes the calls of any callback interface (onSuccess / onError ...) and waits, running the main
 * looper, for the first: its first argument (success) or its error.
 */
final class Callbacks {
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();

    <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call without arguments is stored as an empty array, so value() then gives null.
            // The handler returns null, so it only suits callback methods that return void or an
            // object.
            calls.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
            return null;
        }));
    }

    @SuppressWarnings("unchecked")
    <T> T value() throws Exception {
        Object[] args = first(false);
        return args.length > 0 ? (T) args[0] : null;
    }

    Object[] values() throws Exception {
        return first(false);
    }

    MRGSError error() throws Exception {
        Object[] args = first(true);
        return (MRGSError) args[args.length - 1];
    }

    private Object[] first(boolean error) throws Exception {
        TestGame.await(() -> !calls.isEmpty());
        // Only the first call counts; later calls are recorded but never read.
        Object[] call = calls.get(0);
        Object[] args = (Object[]) call[1];
        boolean failed = call[0].equals("onError");
        if (failed && !error) {
            // An onError where success was expected fails with the error itself as the message.
            throw new AssertionError(args[args.length - 1]);
        }
        assertTrue("expected an error, got " + call[0], failed || !error);
        assertFalse(failed != error);
        return args;
    }
}
