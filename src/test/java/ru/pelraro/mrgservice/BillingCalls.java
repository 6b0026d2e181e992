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

    /**
     * Loads the products, each of type "cons", as a game does, and waits for the answer.
     */
    MRGSBillingEntities.MRGSBankProductsResponse load(MRGSBilling billing, String... skus) throws Exception {
        MRGSBillingEntities.MRGSBankProductsRequest request = new MRGSBillingEntities.MRGSBankProductsRequest();
        for (String sku : skus) {
            request.add(sku, "cons");
        }
        billing.requestProductsInfoWithRequest(request);
        return await("onReceiveProductsResponce");
    }
}
