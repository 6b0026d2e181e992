package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.advertising.MRGSAdvertImpl;

/**
 * Makes the cross-promo adverts. Each is registered with the advertising module, and its place
 * there is its id.
 */
public final class MRGSAdvertisingFactory {

    private MRGSAdvertisingFactory() {
    }

    /**
     * @param testMode the advert asks for the server's test campaign instead of a regular one
     */
    @NonNull
    public static MRGSAdvertImpl createMRGSAdvertising(boolean testMode) {
        MRGSAdvertisingModule module = MRGSAdvertisingModule.getInstance();
        MRGSAdvertImpl advert = new MRGSAdvertImpl(module.getAdvertisingCount(), testMode);
        module.addAdvertising(advert);
        return advert;
    }
}
