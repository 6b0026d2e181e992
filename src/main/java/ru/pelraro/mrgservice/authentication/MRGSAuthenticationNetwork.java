package ru.pelraro.mrgservice.authentication;

/**
 * The sign-in networks, with the numbers they are stored under.
 */
public enum MRGSAuthenticationNetwork {
    Unknown(0),
    MRGSAuthenticationNetworkFacebook(1),
    MRGSAuthenticationNetworkMyGames(2),
    MRGSAuthenticationNetworkVKontakte(3),
    MRGSAuthenticationNetworkAmazon(4),
    MRGSAuthenticationNetworkGoogleGames(5);

    private final int value;

    MRGSAuthenticationNetwork(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The network stored under the number; Unknown for a number no network has.
     */
    public static MRGSAuthenticationNetwork fromInt(int value) {
        for (MRGSAuthenticationNetwork network : values()) {
            if (network.value == value) {
                return network;
            }
        }
        return Unknown;
    }
}
