package ru.pelraro.mrgservice;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A billing delegate that keeps the last argument of each callback, by the callback's name.
 */
final class BillingCalls {
    final Map<String, Object> heard = new ConcurrentHashMap<>();

    MRGSBillingDelegateEx delegate() {
        return (MRGSBillingDelegateEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MRGSBillingDelegateEx.class}, (proxy, method, args) -> {
                    heard.put(method.getName(), args == null ? "" : args[0]);
                    return null;
                });
    }

    /**
     * Runs the main looper until the callback is heard, and forgets it.
     */
    @SuppressWarnings("unchecked")
    <T> T await(String callback) throws Exception {
        TestGame.await(() -> heard.containsKey(callback));
        return (T) heard.remove(callback);
    }
}
