// Stand-in for the Tapjoy SDK's privacy policy (not served here): keeps the US privacy string.
package com.tapjoy;

public final class TJPrivacyPolicy {
    private String usPrivacy;

    public void setUSPrivacy(String usPrivacy) {
        this.usPrivacy = usPrivacy;
    }

    public String getUSPrivacy() {
        return usPrivacy;
    }
}
