// Stand-in for the Tapjoy SDK (not served here): only its privacy policy, which keeps the US
// privacy string it is given.
package com.tapjoy;

public final class Tapjoy {
    private static final TJPrivacyPolicy PRIVACY_POLICY = new TJPrivacyPolicy();

    private Tapjoy() {
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }
}
