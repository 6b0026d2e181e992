// Stand-in for the Vungle SDK (not served here): only the CCPA status, which it keeps.
package com.vungle.warren;

public final class Vungle {
    private static volatile Consent ccpaStatus;

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private Vungle() {
    }

    public static void updateCCPAStatus(Consent status) {
        ccpaStatus = status;
    }

    public static Consent getCCPAStatus() {
        return ccpaStatus;
    }
}
