package ru.pelraro.mrgservice;

/**
 * The errors that billing reports.
 */
public final class MRGSBillingError {
    private static final String MY_GAMES_DOMAIN = "games.my.mrgs.billing.mygames";
    private static final String FACEBOOK_DOMAIN = "games.my.mrgs.billing.facebook";

    private MRGSBillingError() {
    }

    public static MRGSError MRGSBillingError(int code, String text) {
        return new MRGSError(code, text);
    }

    /**
     * An error of the MY.GAMES store.
     */
    public static MRGSError MyGamesBillingError(int code, String text) {
        return new MRGSError(MY_GAMES_DOMAIN, code, text);
    }

    /**
     * An error of Facebook's in-app purchase library.
     */
    public static MRGSError facebookError(int code, String text) {
        return new MRGSError(FACEBOOK_DOMAIN, code, text);
    }

    public static MRGSError unknownUser() {
        return MRGSBillingError(2, "[MRGS] BuyItem: current user is unknown! Payment is not available!");
    }
}
