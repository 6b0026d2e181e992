package ru.pelraro.mrgservice;

/**
 * The queue of the service's requests to its server.
 */
public final class MRGSTransferManager {

    /**
     * Gets the server's replies to the requests of the actions it is registered for.
     */
    public interface MRGSTransferManagerDelegate {
        void uploadFailed(MRGSMap response, String error, MRGSMap request);

        void uploadFinished(String body, MRGSMap request);
    }

    private MRGSTransferManager() {
    }
}
