package ru.pelraro.mrgservice;

/**
 * The MY.GAMES store's engine: the purchase is paid on the store's page.
 */
public abstract class MRGSMyGamesBilling extends MRGSBilling {

    static final String TAG = "MRGSMyGamesBilling";

    private static volatile MRGSBilling instance;

    /**
     * The engine, created once the service is started.
     */
    public static synchronized MRGSBilling getInstance() {
        if (instance == null) {
            instance = new MyGamesBilling();
        }
        return instance;
    }
}
