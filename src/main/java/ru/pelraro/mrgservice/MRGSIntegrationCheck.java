/*
 * Writes integration milestones and problems to the library's log and keeps nothing else: each
 * marker method logs a fixed verbose line, and addProblems logs an error line with its tag.
 * Nothing is stored or counted, so calling a marker twice simply logs twice.
 */
package ru.pelraro.mrgservice;

/**
 * Logs how the game integrated the service: which parts it enabled and called, and the problems
 * found on the way.
 */
public final class MRGSIntegrationCheck {
    /**
     * Built when the class loads, so getInstance needs no lock.
     */
    private static final MRGSIntegrationCheck INSTANCE = new MRGSIntegrationCheck();

    private MRGSIntegrationCheck() {
    }

    public static MRGSIntegrationCheck getInstance() {
        return INSTANCE;
    }

    public void addProblems(String tag, String text) {
        // Logged at error level, so problems show even when verbose lines are filtered out.
        MRGSLog.error("Integration problem, " + tag + ": " + text);
    }

    private void mark(String step) {
        // Every marker passes through here, giving all steps the same "Integration: " prefix at
        // verbose level.
        MRGSLog.v("Integration: " + step);
    }

    public void authEnabled() {
        mark("authentication enabled");
    }

    public void authFacebookInitialized() {
        mark("Facebook initialized");
    }

    public void authGoogleGamesInitialized() {
        mark("Google Games initialized");
    }

    public void authAmazonInitialized() {
        mark("Amazon initialized");
    }

    public void authVKInitialized() {
        mark("VK initialized");
    }

    public void authMyGamesInitialized() {
        mark("MyGames initialized");
    }

    public void authMyGamesClientId(String clientId) {
        // The client id is logged exactly as passed in, even when null.
        mark("MyGames client id " + clientId);
    }

    public void showcaseEnabled() {
        mark("showcase enabled");
    }

    public void showcaseLoadContentCalled() {
        mark("showcase loadContent called");
    }

    public void showcaseShowContentCalled() {
        mark("showcase showContent called");
    }

    public void advertisingEnabled() {
        mark("advertising enabled");
    }

    public void supportEnabled() {
        mark("support enabled");
    }

    public void loadBankProductsCalled() {
        mark("billing loadProducts called");
    }

    public void bankBuyProductCalled() {
        mark("billing buyItem called");
    }

    public void bankRestoreProductsCalled() {
        mark("billing restoreTransaction called");
    }
}
